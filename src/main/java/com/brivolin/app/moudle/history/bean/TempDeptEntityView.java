/*
 * Groups DeptEntity lists into seven public fields, one per named department category, with no
 * accessors or logic.
 */
package com.brivolin.app.moudle.history.bean;

import com.brivolin.app.entity.DeptEntity;

import java.util.List;

public class TempDeptEntityView {
    public List<DeptEntity> 骨科;
    public List<DeptEntity> 小儿外科;
    public List<DeptEntity> 眼科;
    public List<DeptEntity> 妇产科;
    public List<DeptEntity> 其他;
    public List<DeptEntity> 口腔科;
    public List<DeptEntity> 外科;

}
