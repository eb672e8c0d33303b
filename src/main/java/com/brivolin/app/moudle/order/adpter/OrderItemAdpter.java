/*
 * Binds order entries to list rows. getView inflates a row or reuses a recycled one, keeping an
 * OrderHolder in the row's tag, and the holder fills in the reference number, expert, hospital and
 * date range from the entity. The hospital and date text fall back to a shorter or empty form when
 * parts are missing.
 */
package com.brivolin.app.moudle.order.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.common.BaseViewHolder;
import com.brivolin.app.moudle.order.bean.OrderItemEntity;
import com.brivolin.app.utils.CommonUtils;

/**
 * 订单列表适配器
 */
public class OrderItemAdpter extends ArrayAdapter<OrderItemEntity> {

    private Context context;
    LayoutInflater inflater;

    /**
     * The built-in layout is handed to the superclass, but getView below builds rows from
     * R.layout.lv_item_order instead.
     */
    public OrderItemAdpter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderHolder holder = null;
        // A row is inflated and given a holder only when there is no recycled view. A recycled
        // view already carries its holder in the tag, so the findViewById lookups run once per row
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_order, null);
            holder = new OrderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }

        holder.populateView(position, getItem(position));
        return convertView;
    }

    class OrderHolder extends BaseViewHolder<OrderItemEntity> {

        private TextView tv_orderdoctor;
        private TextView tv_orderhospital;
        private TextView tv_orderid;
        private TextView tv_order_intentdate;

        public OrderHolder(View view) {
            super(view);
            tv_orderid = (TextView) view.findViewById(R.id.tv_orderid);
            tv_orderdoctor = (TextView) view.findViewById(R.id.tv_orderdoctor);
            tv_orderhospital = (TextView) view.findViewById(R.id.tv_orderhospital);
            tv_order_intentdate = (TextView) view.findViewById(R.id.tv_order_intentdate);
        }

        @Override
        public void populateView(int position, OrderItemEntity item) {
            tv_orderid.setText(item.getRefNo());
            tv_orderdoctor.setText(item.getExpertName());
            // The hospital name is dropped when it is null, empty or the literal text "null". For
            // example, name "A" with department "B" shows "A/B", while a missing name shows just
            // "B".
            if (item.getHpName() == null || item.getHpName().equals("null") || item.getHpName().equals("")) {
                tv_orderhospital.setText(item.getHpDeptName());
            } else {
                tv_orderhospital.setText(item.getHpName() + "/" + item.getHpDeptName());
            }
            String dateStart = CommonUtils.transformDte("yyyy年MM月dd日", item.getDateStart(), "yyyy-MM-dd");
            String dateEnd = CommonUtils.transformDte("yyyy年MM月dd日", item.getDateEnd(), "yyyy-MM-dd");

            // The else branch must clear the text because holders are reused; without it, a
            // recycled row would keep the previous order's date range.
            if (null != dateStart && null != dateEnd && !dateStart.equals("null") && !dateEnd.equals("null")) {
                tv_order_intentdate.setText(dateStart + "至" + dateEnd);
            } else {
                tv_order_intentdate.setText("");
            }
        }
    }
}
