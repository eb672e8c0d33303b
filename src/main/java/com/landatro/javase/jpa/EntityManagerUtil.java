/*
 * Static helpers around a JPA EntityManager for id lookups, Criteria queries built from property
 * names and values, JPQL and native SQL queries, counts, paging and removal. Most Criteria helpers
 * create a root over the entity class and AND together one predicate per property. They may add
 * ordering, then pass the query to the shared runners query, querySingle or queryCount. Those
 * runners set the Hibernate cacheable hint and turn any failure into an empty list, null or zero.
 * Native helpers bind positional parameters from 1, or named parameters from a map, and print
 * failures instead of throwing. execute runs a Runnable in its own transaction and publishes the
 * manager through EntityContext while the Runnable runs.
 */
package com.landatro.javase.jpa;

import com.landatro.javase.lang.DateSpan;
import com.landatro.javase.lang.FieldUtil;
import com.landatro.javase.lang.IntegerSpan;
import com.landatro.javase.lang.StringUtil;
import com.landatro.javase.page.PageResult;
import com.landatro.javase.util.DataUtil;
import com.landatro.javase.util.DateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state: every method is static and the only field is the shared logger.
 */
public class EntityManagerUtil {
	/** Log对象 */
	static Log log = LogFactory.getLog("EntityUtil");

	/**
	 * 取得对象
	 * 
	 * @param manager
	 * @param cls
	 * @param ids
	 */
	public static <T> Collection<T> find(EntityManager manager, Class<T> cls, Object... ids) {
		// Starts a fresh ArrayList and hands it to the private recursive overload, which fills it
		// in argument order.
		return find(manager, new ArrayList<T>(), cls, ids);
	}

	/**
	 * 在事务中执行
	 */
	public static boolean execute(String unit, Runnable run) {
		// Looks up the factory registered under the unit name; an unknown unit is logged and
		// returns false without running anything.
		EntityManagerFactory factory = EntityContext.getEntityManagerFactory(unit);
		if (factory == null) {
			log.error("Can't find EntityManagerFactory " + unit);

			return false;
		}
		// A new manager is created per call, and it is closed on both the failure path and the
		// normal path below.
		EntityManager manager = factory.createEntityManager();
		// 开启事务
		EntityTransaction trans = manager.getTransaction();
		try {
			// The manager is published before begin so code inside run can reach it through
			// EntityContext. It is cleared again on both exit paths, so a closed manager is not
			// left published for later work on the thread.
			EntityContext.setEntityManager(manager);
			trans.begin();
			run.run();
		} catch (Throwable t) {
			// On any failure the manager is unpublished, the transaction rolled back and the
			// manager closed, then the original throwable is rethrown, so the caller sees the
			// error instead of false.
			EntityContext.setEntityManager(null);
			trans.rollback();
			manager.close();
			throw t;
		}
		EntityContext.setEntityManager(null);
		try {
			// Work inside run can mark the transaction rollback-only to discard its changes; this
			// path still returns true.
			if (trans.getRollbackOnly()) {
				trans.rollback();
			} else {
				trans.commit();
			}
		} finally {
			// Closing in finally releases the manager even when commit throws; that exception then
			// propagates to the caller.
			manager.close();
		}
		return true;
	}

	/**
	 * Walks ids depth first. An Object[] element is expanded in place and anything else is looked
	 * up with find and appended, including null when no entity exists. Example: ids {1, {2, 3}}
	 * yields the find results for 1, 2 and 3 in that order.
	 */
	private static <T> Collection<T> find(EntityManager manager, List<T> rst, Class<T> cls,
			Object ids[]) {
		for (Object id : ids) {
			if (id instanceof Object[]) {
				find(manager, rst, cls, (Object[])id);
			} else {
				T t = manager.find(cls, id);
				rst.add(t);
			}
		}
		return rst;
	}

	/**
	 * Lists every row of the entity, with optional ordering and paging. orderBy may be a dotted
	 * path: each segment is followed with get, so "dept.name" orders by the name attribute of the
	 * dept attribute.
	 */
	public static <T> List<T> find(EntityManager manager, Class<T> clazz, Integer maxResults,
			Integer firstResult, String orderBy, boolean desc) {
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		// Ordering is added only when StringUtil.isValid accepts orderBy; the string is trimmed
		// before being split on dots.
		if (StringUtil.isValid(orderBy)) {
			Path path = queryRoot;
			for (String old : orderBy.trim().split("\\.")) {
				path = path.get(old);
			}
			criteriaQuery = criteriaQuery.orderBy(desc ? builder.desc(path) : builder.asc(path));
		}
		TypedQuery<T> query = manager.createQuery(criteriaQuery);
		// Paging is applied only when both Integer arguments are non-null; if either is null the
		// whole result is returned.
		if (maxResults != null && firstResult != null) {
			query.setFirstResult(maxResults);
			query.setMaxResults(firstResult);
		}
		// Marks the query cacheable for Hibernate's query cache; a provider that does not know the
		// hint ignores it.
		query.setHint("org.hibernate.cacheable", true);
		return query.getResultList();
	}

	/**
	 * 查询数量(CRITERIA)
	 * 
	 * @param clazz
	 *            实体
	 * @param manager
	 *            EntityManager
	 * @return
	 */
	public static <T> int queryCount(EntityManager manager, Class<T> clazz) {
		// Counts all rows. The query is created for the entity class, but its selection is
		// replaced by count(root), so the raw CriteriaQuery type is needed to accept the Long
		// result.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery criteriaQuery = builder.createQuery(clazz);
		Root<T> root = criteriaQuery.from(clazz);
		criteriaQuery = criteriaQuery.select(builder.count(root));
		return queryCount(manager, criteriaQuery);
	}

	/**
	 * 查询数量(CRITERIA)
	 * 
	 * @param manager
	 *            EntityManager
	 * @param criteriaQuery
	 *            <T> CriteriaQuery<T>
	 * @return
	 */
	public static <T> int queryCount(EntityManager manager, CriteriaQuery<T> criteriaQuery) {
		// Runs any count-style query. The single result goes through DataUtil.getInt with 0 as the
		// fallback, and any exception, including no result, also yields 0. A caller therefore
		// cannot tell a failed count from an empty table.
		TypedQuery<T> query = manager.createQuery(criteriaQuery);
		try {
			query.setHint("org.hibernate.cacheable", true);
			return DataUtil.getInt(query.getSingleResult(), 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static <T> int queryCount(EntityManager manager, Class<T> clazz, String[] fields,
			Object[] values) {
		// Pairs fields with values through DataUtil.getMap, then counts through the map overload,
		// which filters with createPredicate's type-based rules.
		return queryCount(manager, clazz, DataUtil.getMap(fields, values));
	}

	/**
	 * 模糊查询个数
	 */
	public static <T> int queryLikeCount(EntityManager manager, Class<T> clazz, String[] fields,
			Object[] values) {
		// Same pairing, but the map feeds the contains-style predicate builder instead.
		return queryLikeCount(manager, clazz, DataUtil.getMap(fields, values));
	}

	public static <T> int queryLikeCount(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertys) {
		// Builds the filtered query with createCriteriaLikeQuery and replaces its selection with a
		// count of its root. That builder declares exactly one root, so the size check only guards
		// the empty case.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery criteriaQuery = createCriteriaLikeQuery(manager, clazz, propertys);
		Set<Root<?>> roots = criteriaQuery.getRoots();
		if (roots.size() > 0) {
			criteriaQuery = criteriaQuery
					.select(builder.count((Expression)roots.iterator().next()));
		}
		return queryCount(manager, criteriaQuery);
	}

	public static Object querySingle(EntityManager manager, String jpql, Object... values) {
		// Binds values to positional parameters ?1, ?2 and so on, in order: values {"x", 5} set ?1
		// to "x" and ?2 to 5.
		long starttime = System.currentTimeMillis();
		Query query = manager.createQuery(jpql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i + 1, values[i]);
		}
		query.setHint("org.hibernate.cacheable", true);
		// Any failure, including no row or more than one row from getSingleResult, is logged and
		// returned as null. The elapsed milliseconds and the JPQL are logged at info either way.
		try {
			return query.getSingleResult();
		} catch (Exception e) {
			log.error("", e);
			return null;
		} finally {
			log.info("query take " + (System.currentTimeMillis() - starttime) + ",query=" + jpql);
		}
	}

	public static Object querySingle(EntityManager manager, String jpql,
			Map<String, Object> values) {
		// Named-parameter variant: each map key must match a :name in the JPQL. Unlike the
		// positional overload it sets no cache hint and logs no timing.
		Query query = manager.createQuery(jpql);
		for (String field : values.keySet()) {
			Object value = values.get(field);
			query.setParameter(field, value);
		}
		try {
			return query.getSingleResult();
		} catch (Exception e) {
			log.error("", e);
			return null;
		}
	}

	// 本地查询

	public static Integer nativeQueryCount(EntityManager manager, String jpql) {
		// Expects the native statement to return one scalar, which DataUtil.getInt converts. A
		// null from nativeQuerySingle is passed to getInt as is.
		return DataUtil.getInt(nativeQuerySingle(manager, jpql));
	}

	/**
	 * @param manager
	 * @param sql
	 *            本地查询语句
	 * @param values
	 * @return
	 */
	public static Integer nativeQueryCount(EntityManager manager, String sql, Object... values) {
		return DataUtil.getInt(nativeQuerySingle(manager, sql, values));
	}

	/**
	 * @param manager
	 * @param sql
	 *            本地查询语句
	 * @param values
	 * @return
	 */
	public static Integer nativeQueryCount(EntityManager manager, String sql,
			Map<String, Object> values) {
		return DataUtil.getInt(nativeQuerySingle(manager, sql, values));
	}

	public static List nativeQuery(EntityManager manager, String sql, Object... values) {
		// fromIndex 0 and count Integer.MAX_VALUE are the values the full overload treats as not
		// set, so the query runs unbounded.
		return nativeQuery(manager, sql, 0, Integer.MAX_VALUE, values);
	}

	/**
	 * @param manager
	 * @param c
	 *            对应Entity式实体类
	 * @param sql
	 * @param values
	 * @return
	 */
	public static List nativeQuery(EntityManager manager, Class c, String sql, Object... values) {
		// With an entity class, each row is mapped to that class instead of being returned as raw
		// columns.
		return nativeQuery(manager, c, sql, 0, Integer.MAX_VALUE, values);
	}

	public static List nativeQuery(EntityManager manager, String sql, int fromIndex, int count,
			Object... values) {
		// A null class selects the untyped native query in the full overload.
		return nativeQuery(manager, null, sql, fromIndex, count, values);
	}

	public static <T> List<T> nativeQuery(EntityManager manager, Class<T> c, String sql,
			int fromIndex, int count, Object... values) {
		// A null manager returns null at once. With c set, rows are mapped to that entity class;
		// otherwise each row is a single value or an Object[] of its columns.
		if (manager != null) {
			Query query = c == null ? manager.createNativeQuery(sql) : manager.createNativeQuery(
					sql, c);
			int i = 0;
			// Parameters are bound by position starting at 1, matching ?1, ?2 in the SQL.
			for (Object o : values) { // 填充动态参数
				query.setParameter(i + 1, o);
				i++;
			}
			// An offset is applied only above 0 and a limit only below Integer.MAX_VALUE. Example:
			// fromIndex 20 with count 10 returns rows 21 to 30.
			if (fromIndex > 0)
				query.setFirstResult(fromIndex);
			if (count != Integer.MAX_VALUE)
				query.setMaxResults(count);

			try {
				// Errors are printed to standard error and give a null return, not an empty list,
				// so callers must check for null.
				return query.getResultList();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}

	public static Object nativeQuerySingle(EntityManager manager, String sql, Object... values) {
		// Single-result form with no offset or limit; the SQL must produce exactly one row.
		return nativeQuerySingle(manager, sql, 0, Integer.MAX_VALUE, values);
	}

	public static Object nativeQuerySingle(EntityManager manager, String sql, int fromIndex,
			int count, Object... values) {
		if (manager != null) {
			Query query = manager.createNativeQuery(sql);
			int i = 0;
			for (Object o : values) { // 填充动态参数
				query.setParameter(i + 1, o);
				i++;
			}
			if (fromIndex > 0)
				query.setFirstResult(fromIndex);
			if (count != Integer.MAX_VALUE)
				query.setMaxResults(count);

			try {
				// getSingleResult throws when no row or several rows come back; both cases print
				// the stack trace and return null.
				return query.getSingleResult();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}

	public static Object nativeQuerySingle(EntityManager manager, String sql,
			Map<String, Object> params) {
		// Named-parameter single-result form, unbounded; each map key must match a named parameter
		// in the SQL.
		return nativeQuerySingle(manager, sql, 0, Integer.MAX_VALUE, params);
	}

	public static Object nativeQuerySingle(EntityManager manager, String sql, int fromIndex,
			int count, Map<String, Object> params) {
		if (manager != null) {
			// A null manager returns null; params must not be null, because its key set is
			// iterated directly.
			Query query = manager.createNativeQuery(sql);

			for (String field : params.keySet()) { // 填充动态参数
				Object value = params.get(field);
				query.setParameter(field, value);
			}
			if (fromIndex > 0)
				query.setFirstResult(fromIndex);
			if (count != Integer.MAX_VALUE)
				query.setMaxResults(count);
			try {
				return query.getSingleResult();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}

	public static List nativeQuery(EntityManager manager, String sql, Map<String, Object> params) {
		// Named-parameter list form with no offset or limit.
		return nativeQuery(manager, sql, 0, Integer.MAX_VALUE, params);
	}

	public static List nativeQuery(EntityManager manager, String sql, int fromIndex, int count,
			Map<String, Object> params) {
		if (manager != null) {
			// Same bounds rules as the positional list overload: an offset only above 0, a limit
			// only below Integer.MAX_VALUE, and null on any error.
			Query query = manager.createNativeQuery(sql);

			for (String field : params.keySet()) { // 填充动态参数
				Object value = params.get(field);
				query.setParameter(field, value);
			}
			if (fromIndex > 0)
				query.setFirstResult(fromIndex);
			if (count != Integer.MAX_VALUE)
				query.setMaxResults(count);
			try {
				return query.getResultList();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 查询单一属性(CRITERIA)
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param name
	 *            规则
	 * @param value
	 *            值
	 * @return T 查询到的结果
	 */
	public static <T> T querySingle(EntityManager manager, Class<T> clazz, String name, Object value) {
		// Wraps the single name and value in one-element arrays, so the array overload's
		// dotted-path and null handling apply.
		return querySingle(manager, clazz, new String[] { name }, new Object[] { value });
	}

	/**
	 * 查询单一属性(CRITERIA)
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param names
	 *            规则
	 * @param values
	 *            值
	 * @return T 查询到的结果
	 */
	public static <T> T querySingle(EntityManager manager, Class<T> clazz, String[] names,
			Object[] values) {
		// Builds the AND-ed filter with the array builder and returns the first match, or null.
		CriteriaQuery<T> criteriaQuery = createCriteriaQuery(manager, clazz, names, values);
		return querySingle(manager, criteriaQuery);
	}

	/**
	 * 单一值查询
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param propertyMap
	 *            Map<String, Object> 查询规则与值
	 * @return T 查询到的结果
	 */
	public static <T> T querySingle(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertyMap) {
		// Map form: the filter comes from the map builder, where every value, the first one
		// included, goes through getPredicate.
		CriteriaQuery<T> criteriaQuery = createCriteriaQuery(manager, clazz, propertyMap);
		return querySingle(manager, criteriaQuery);
	}

	/**
	 * 单一值查询(CRITERIA)
	 * 
	 * @param manager
	 *            EntityManager
	 * @param criteriaQuery
	 *            <T> CriteriaQuery<T>
	 * @return T 查询到的结果
	 */
	public static <T> T querySingle(EntityManager manager, CriteriaQuery<T> criteriaQuery) {
		// The limit of one row means several matches return the first one instead of failing. No
		// match, or any other error, returns null. Without ordering, which row comes first is up
		// to the database.
		TypedQuery<T> query = manager.createQuery(criteriaQuery);
		try {
			query.setFirstResult(0);
			query.setMaxResults(1);
			query.setHint("org.hibernate.cacheable", true);
			return query.getSingleResult();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param names
	 *            规则
	 * @param values
	 *            值
	 * @param orderby
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz, String names[],
			Object values[], String orderby, boolean desc) {
		// ANDs one equality test per index; names and values are read pairwise, so values must be
		// at least as long as names. Names are used as plain attributes, without splitting on
		// dots. Ordering by orderby is always added, so it must name an attribute.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		Predicate predicate = null;
		for (int i = 0; i < names.length; i++) {
			if (predicate == null) {
				predicate = builder.equal(queryRoot.get(names[i]), values[i]);
			} else {
				Predicate p = builder.equal(queryRoot.get(names[i]), values[i]);
				predicate = builder.and(predicate, p);
			}
		}
		if (predicate != null)
			criteriaQuery = criteriaQuery.where(predicate);
		if (desc)
			criteriaQuery = criteriaQuery.orderBy(builder.desc(queryRoot.get(orderby)));
		else
			criteriaQuery = criteriaQuery.orderBy(builder.asc(queryRoot.get(orderby)));
		return query(manager, criteriaQuery);
	}

	/**
	 * 查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            Class<T> 实体
	 * @param propertyMap
	 *            Map<String, Object> 查询规则与值
	 * @param orderby
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertyMap, String orderby, boolean desc) {
		// Offset 0 and page size -1 reach the paging runner, where 0 sets the first row and -1
		// sets no limit, so every match is returned. Filtering follows createPredicate, so a
		// String field is matched with contains instead of equality.
		return query(manager, clazz, propertyMap, 0, -1, orderby, desc);
	}

	/**
	 * 查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            Class<T> 实体
	 * @param propertyMap
	 *            Map<String, Object> 查询规则与值
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertyMap) {
		// Passes null as the order property. The paged overload skips null order entries, so this
		// adds no ordering.
		return query(manager, clazz, propertyMap, null, false);
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param names
	 *            规则
	 * @param values
	 *            值
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz, String[] names,
			Object[] values) {
		// Pairs names and values through DataUtil.getMap, then follows the map path, so matching
		// follows createPredicate's type rules and not plain equality.
		Map<String, Object> map = DataUtil.getMap(names, values);
		return query(manager, clazz, map);
	}

	/**
	 * Dotted names are walked segment by segment from the root. The first name turns a null value
	 * into IS NULL and a dotted non-null value into equality. Later names go through getPredicate.
	 * All tests are ANDed. Example: names {"dept.name", "age"} with values {"A", 30} gives
	 * dept.name = 'A' AND age = 30.
	 */
	private static <T> CriteriaQuery<T> createCriteriaQuery(EntityManager manager,
			Class<T> clazz, String[] names, Object[] values) {
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		Predicate predicate = null;
		for (int i = 0; i < names.length; i++) {
			if (predicate == null) {
				// split always returns at least one element, so a name without dots takes the
				// single-segment branch.
				String[] olds = names[i].split("\\.");
				if (olds != null && olds.length > 1) {
					Path path = null;
					for (String old : olds) {
						if (path == null)
							path = queryRoot.get(old);
						else
							path = path.get(old);
					}
					if (values[i] != null) {
						predicate = builder.equal(path, values[i]);
					} else {
						predicate = builder.isNull(path);
					}
				} else {
					if (values[i] != null) {
						predicate = getPredicate(builder, queryRoot.get(names[i]), values[i]);
					} else {
						predicate = builder.isNull(queryRoot.get(names[i]));
					}
				}
			} else {
				// Later names start from the root and follow every segment, which also covers
				// names without dots.
				Path path = queryRoot;
				for (String old : names[i].split("\\."))
					path = path.get(old);
				Predicate p = getPredicate(builder, path, values[i]);
				predicate = builder.and(predicate, p);
			}
		}
		if (predicate != null)
			criteriaQuery = criteriaQuery.where(predicate);
		return criteriaQuery;
	}

	/**
	 * Like the equality builder, but a String value becomes a contains pattern: "ab" turns into
	 * "%ab%". Other non-null values use equality or getPredicate, depending on position.
	 */
	private static <T> CriteriaQuery<T> createCriteriaLikeQuery(EntityManager manager,
			Class<T> clazz, String[] names, Object[] values) {
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		Predicate predicate = null;
		for (int i = 0; i < names.length; i++) {
			if (predicate == null) {
				String[] olds = names[i].split("\\.");
				if (olds != null && olds.length > 1) {
					Path path = null;
					for (String old : olds) {
						if (path == null)
							path = queryRoot.get(old);
						else
							path = path.get(old);
					}
					if (values[i] != null) {
						if (values[i] instanceof String) {
							predicate = builder.like(path, "%" + values[i] + "%");
						} else {
							predicate = builder.equal(path, values[i]);
						}
					} else {
						predicate = builder.isNull(path);
					}
				} else {
					if (values[i] != null) {
						predicate = getPredicate(builder, queryRoot.get(names[i]), values[i], true);
					} else {
						predicate = builder.isNull(queryRoot.get(names[i]));
					}
				}
			} else {
				Path path = queryRoot;
				for (String old : names[i].split("\\."))
					path = path.get(old);
				Predicate p = getPredicate(builder, path, values[i], true);
				predicate = builder.and(predicate, p);
			}
		}
		if (predicate != null) {
			criteriaQuery = criteriaQuery.where(predicate);
		}
		return criteriaQuery;
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param clazz
	 * @param manager
	 * @param propertyMap
	 *            维护条件到查询
	 * @return CriteriaQuery<T>
	 */
	private static <T> CriteriaQuery<T> createCriteriaQuery(EntityManager manager,
			Class<T> clazz, Map<String, Object> propertyMap) {
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		Predicate predicate = null;
		for (String property : propertyMap.keySet()) {
			Object value = propertyMap.get(property);

			if (predicate == null) {
				String[] olds = property.split("\\.");
				if (olds != null && olds.length > 1) {
					Path path = null;
					for (String old : olds) {
						if (path == null)
							path = queryRoot.get(old);
						else
							path = path.get(old);
					}
					predicate = getPredicate(builder, path, value);
				} else {
					predicate = getPredicate(builder, queryRoot.get(property), value);
				}
			} else {
				Path path = queryRoot;
				for (String old : property.split("\\."))
					path = path.get(old);
				Predicate p = getPredicate(builder, path, value);
				predicate = builder.and(predicate, p);
			}

		}
		if (predicate != null) {
			criteriaQuery = criteriaQuery.where(predicate);
		}
		return criteriaQuery;
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param clazz
	 * @param manager
	 * @param propertyMap
	 *            维护条件到查询
	 * @return CriteriaQuery<T>
	 */
	private static <T> CriteriaQuery<T> createCriteriaLikeQuery(EntityManager manager,
			Class<T> clazz, Map<String, Object> propertyMap) {
		// Map builder with the like flag set. queryLikeCount calls it, and it turns String values
		// into "%value%" contains tests.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		Predicate predicate = null;
		for (String property : propertyMap.keySet()) {
			Object value = propertyMap.get(property);
			if (predicate == null) {
				String[] olds = property.split("\\.");
				if (olds != null && olds.length > 1) {
					Path path = null;
					for (String old : olds) {
						if (path == null)
							path = queryRoot.get(old);
						else
							path = path.get(old);
					}
					predicate = getPredicate(builder, path, value, true);
				} else {
					predicate = getPredicate(builder, queryRoot.get(property), value, true);
				}
			} else {
				Path path = queryRoot;
				for (String old : property.split("\\."))
					path = path.get(old);
				Predicate p = getPredicate(builder, path, value, true);
				predicate = builder.and(predicate, p);
			}
		}
		if (predicate != null)
			criteriaQuery = criteriaQuery.where(predicate);

		return criteriaQuery;
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param clazz
	 *            实体
	 * @param manager
	 *            EntityManager
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryAll(EntityManager manager, Class<T> clazz) {
		// Declaring the root is enough: with no explicit select, the query returns the root
		// entity.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		criteriaQuery.from(clazz);
		return query(manager, criteriaQuery);
	}

	/**
	 * 查询所有
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryAll(EntityManager manager, Class<T> clazz, String orderProperty,
			boolean desc) {
		// Orders all rows by a single plain attribute in the chosen direction.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		if (desc)
			criteriaQuery = criteriaQuery.orderBy(builder.desc(queryRoot.get(orderProperty)));
		else
			criteriaQuery = criteriaQuery.orderBy(builder.asc(queryRoot.get(orderProperty)));
		return query(manager, criteriaQuery);
	}

	/**
	 * 查询所有
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryAll(EntityManager manager, Class<T> clazz, String[] orderProperty,
			boolean desc) {
		// Every listed property gets the same direction, and the order follows the array: {"a",
		// "b"} sorts by a, then by b. An empty array leaves the query unordered.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		List<Order> orders = new ArrayList<Order>();
		for (String order : orderProperty) {
			if (desc) {
				orders.add(builder.desc(queryRoot.get(order)));
			} else {
				orders.add(builder.asc(queryRoot.get(order)));
			}
		}
		criteriaQuery = criteriaQuery.orderBy(orders);
		return query(manager, criteriaQuery);
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param maxResults
	 *            起始位置
	 * @param pageSize
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz, int maxResults,
			int pageSize, String orderProperty, boolean desc) {
		// maxResults reaches setFirstResult as an offset and pageSize becomes the limit: 20 and 10
		// return the third page of ten rows.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		if (desc)
			criteriaQuery = criteriaQuery.orderBy(builder.desc(queryRoot.get(orderProperty)));
		else
			criteriaQuery = criteriaQuery.orderBy(builder.asc(queryRoot.get(orderProperty)));
		return query(manager, criteriaQuery, maxResults, pageSize);
	}

	/**
	 * 查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param name
	 *            查询字段
	 * @param value
	 *            查询值
	 * @param maxResults
	 *            起始位置
	 * @param pageSize
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz, String name,
			Object value, int maxResults, int pageSize, String orderProperty, boolean desc) {
		// Wraps one name and value into arrays and takes the map-based paging path.
		return query(manager, clazz, new String[] { name }, new Object[] { value }, maxResults,
				pageSize, orderProperty, desc);
	}

	/**
	 * 模糊查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param name
	 *            查询字段
	 * @param value
	 *            查询值
	 * @param maxResults
	 *            起始位置
	 * @param pageSize
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryLike(EntityManager manager, Class<T> clazz, String name,
			Object value, int maxResults, int pageSize, String orderProperty, boolean desc) {
		// Wraps one property and value into arrays for the paged contains query.
		return queryLike(manager, clazz, new String[] { name }, new Object[] { value }, maxResults,
				pageSize, orderProperty, desc);
	}

	/**
	 * 查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param names
	 *            查询字段
	 * @param values
	 *            查询值
	 * @param maxResults
	 *            起始位置
	 * @param pageSize
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz, String[] names,
			Object[] values, int maxResults, int pageSize, String orderProperty, boolean desc) {
		// The pairs become a map and go through createPredicate and the paged overload, so unknown
		// properties are dropped instead of failing.
		Map<String, Object> map = DataUtil.getMap(names, values);
		return query(manager, clazz, map, maxResults, pageSize, orderProperty, desc);
	}

	/**
	 * 基于map的查询
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param maxResults
	 *            pageSize 首条记录
	 * @param pageSize
	 * @param propertyMap
	 *            Map<String, Object> 参数
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            false-升序 true-降序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertyMap, int maxResults, int pageSize, String orderProperty,
			boolean desc) {
		// Turns desc into the marker string DESCENDING, or an empty string for ascending, which
		// the paged overload compares by exact equality.
		return query(manager, clazz, propertyMap, maxResults, pageSize, new String[] { orderProperty },
				new String[] { desc ? "DESCENDING" : "" });
	}

	/**
	 * Equality-style variant: a String value is compared with equal, not like.
	 */
	private static Predicate getPredicate(CriteriaBuilder builder, Path path, Object value) {
		return getPredicate(builder, path, value, false);
	}

	/**
	 * Picks the test by the runtime type of value: null gives IS NULL, an Object[] or Collection
	 * gives IN, a String gives a contains LIKE only when likeFlag is set, and anything else gives
	 * equality. Primitive arrays such as int[] are not Object[] and fall through to equality.
	 */
	private static Predicate getPredicate(CriteriaBuilder builder, Path path, Object value,
			boolean likeFlag) {
		if (value == null) {
			return builder.isNull(path);
		} else if (value instanceof Object[]) {
			return path.in((Object[])value);
		} else if (value instanceof Collection) {
			return path.in((Collection)value);
		} else if (value instanceof String && likeFlag) {
			return builder.like(path, "%" + value + "%");
		} else {
			return builder.equal(path, value);
		}
	}

	/**
	 * 模糊查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param pros
	 *            查询字段
	 * @param values
	 *            查询值
	 * @param maxResults
	 *            起始位置
	 * @param pageSize
	 * @param orderby
	 *            排序字段
	 * @param desc
	 *            false-升序
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryLike(EntityManager manager, Class<T> clazz, String[] pros,
			Object[] values, int maxResults, int pageSize, String orderby, boolean desc) {
		// Uses plain attribute names only. String values become "%value%" contains tests; other
		// values use getPredicate without the like flag. All tests are ANDed. Ordering by orderby
		// is always added before the paging runner applies the offset and limit.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		Predicate predicate = null;
		for (int i = 0; i < pros.length; i++) {
			Path attr = queryRoot.get(pros[i]);
			// String values become contains patterns. For example, "ab" becomes "%ab%". Other
			// values use getPredicate.
			if (values[i] instanceof String) {
				if (predicate == null) {
					predicate = builder.like(attr, "%" + values[i] + "%");
				} else {
					Predicate p = builder.like(attr, "%" + values[i] + "%");
					predicate = builder.and(predicate, p);
				}
			} else {
				if (predicate == null) {
					predicate = getPredicate(builder, attr, values[i]);
				} else {
					Predicate p = getPredicate(builder, attr, values[i]);
					predicate = builder.and(predicate, p);
				}
			}
		}
		if (desc) {
			criteriaQuery = criteriaQuery.orderBy(builder.desc(queryRoot.get(orderby)));
		} else {
			criteriaQuery = criteriaQuery.orderBy(builder.asc(queryRoot.get(orderby)));
		}
		if (predicate != null) {
			criteriaQuery = criteriaQuery.where(predicate);
		}
		return query(manager, criteriaQuery, maxResults, pageSize);
	}

	/**
	 * 参数查询（可以模糊查询）
	 */
	public static <T> List<T> queryLike(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertys, int maxResults, int maxPageSize, String orderby,
			boolean decs) {
		// Map keys are plain attribute names, not dotted paths. A String value is matched with
		// contains and any other value through getPredicate. The result is ordered by orderby and
		// paged by maxResults as offset and maxPageSize as limit.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		Predicate predicate = null;
		for (String property : propertys.keySet()) {
			Object value = propertys.get(property);
			Path path = queryRoot.get(property);
			if (value instanceof String) {
				if (predicate == null) {
					predicate = builder.like(path, "%" + value + "%");
				} else {
					Predicate p = builder.like(path, "%" + value + "%");
					predicate = builder.and(predicate, p);
				}
			} else {
				if (predicate == null) {
					predicate = getPredicate(builder, path, value);
				} else {
					Predicate p = getPredicate(builder, path, value);
					predicate = builder.and(predicate, p);
				}
			}
		}
		if (decs) {
			criteriaQuery = criteriaQuery.orderBy(builder.desc(queryRoot.get(orderby)));
		} else {
			criteriaQuery = criteriaQuery.orderBy(builder.asc(queryRoot.get(orderby)));
		}
		if (predicate != null) {
			criteriaQuery = criteriaQuery.where(predicate);
		}
		return query(manager, criteriaQuery, maxResults, maxPageSize);
	}

	/**
	 * 模糊查询单字段
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param property
	 *            查询字段
	 * @param value
	 *            查询值
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryLike(EntityManager manager, Class<T> clazz, String property,
			Object value) {
		// Wraps the single property and value into arrays for the unpaged contains query.
		return queryLike(manager, clazz, new String[] { property }, new Object[] { value });
	}

	/**
	 * 模糊查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param propertys
	 *            查询字段
	 * @param values
	 *            查询值
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryLike(EntityManager manager, Class<T> clazz,
			String[] propertys, Object[] values) {
		// Every value is concatenated into a pattern, including non-strings and null: 5 becomes
		// "%5%" and null becomes "%null%".
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		Predicate predicate = null;
		for (int i = 0; i < propertys.length; i++) {
			if (predicate == null) {
				predicate = builder.like(queryRoot.get(propertys[i]), "%" + values[i] + "%");
			} else {
				Predicate p = builder
						.like(queryRoot.get(propertys[i]), "%" + values[i] + "%");
				predicate = builder.and(predicate, p);
			}
		}
		if (predicate != null) {
			criteriaQuery = criteriaQuery.where(predicate);
		}
		return query(manager, criteriaQuery);
	}

	/**
	 * 模糊查询
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param propertys
	 *            Map<String, Object> 查询字段
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> queryLike(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertys) {
		// Same contains rule per map entry, ANDed in the map's iteration order, with no ordering
		// or paging.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		Predicate predicate = null;

		for (String property : propertys.keySet()) {
			Object value = propertys.get(property);
			if (predicate == null) {
				predicate = builder.like(queryRoot.get(property), "%" + value + "%");
			} else {
				Predicate p = builder.like(queryRoot.get(property), "%" + value + "%");
				predicate = builder.and(predicate, p);
			}
		}
		if (predicate != null) {
			criteriaQuery = criteriaQuery.where(predicate);
		}

		return query(manager, criteriaQuery);
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param manager
	 *            EntityManager
	 * @param cq
	 *            CriteriaQuery<T>
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, CriteriaQuery<T> cq) {
		// Runs the query unbounded. Any exception yields a new empty list, so this runner never
		// returns null.
		TypedQuery<T> query = manager.createQuery(cq);
		try {
			query.setHint("org.hibernate.cacheable", true);
			return query.getResultList();
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	/**
	 * 查询(CRITERIA)
	 * 
	 * @param manager
	 *            EntityManager
	 * @param cq
	 *            <T> CriteriaQuery<T>
	 * @param maxResults
	 *            起始位置
	 * @param pageSize
	 * @return List<T> 查询到的结果集合
	 */
	public static <T> List<T> query(EntityManager manager, CriteriaQuery<T> cq, int maxResults,
			int pageSize) {
		// maxResults is the offset, applied when it is 0 or more. pageSize limits rows only when
		// positive, so 0 or -1 means no limit.
		TypedQuery<T> query = manager.createQuery(cq);
		if (maxResults >= 0) {
			query.setFirstResult(maxResults);
		}
		if (pageSize > 0) {
			query.setMaxResults(pageSize);
		}
		query.setHint("org.hibernate.cacheable", true);
		try {
			return query.getResultList();
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	/**
	 * 基于map的查询数量
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            实体
	 * @param propertyMap
	 *            Map<String, Object> 查询规则与值
	 * @return 记录数
	 */
	public static <T> Integer queryCount(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertyMap) {
		// Builds the filter with createPredicate and selects count(root). The builder comes from
		// EntityUtil.getCriteriaBuilder and the count is run through EntityUtil.queryCount.
		CriteriaBuilder builder = EntityUtil.getCriteriaBuilder();
		CriteriaQuery criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);
		Predicate criteria = createPredicate(clazz, propertyMap, builder, queryRoot);
		if (criteria != null)
			criteriaQuery = criteriaQuery.where(criteria);
		criteriaQuery = criteriaQuery.select(builder.count(queryRoot));
		return EntityUtil.queryCount(criteriaQuery);
	}

	/**
	 * 基于map的查询 分页
	 * 
	 * @param clazz
	 *            类型
	 * @param manager
	 *            EntityManager
	 * @param maxResults
	 *            maxResults 首条记录
	 * @param pageSize
	 * @param propertyMap
	 *            Map<String, Object>
	 * @param orderProperty
	 *            排序字段
	 * @param desc
	 *            "DESCENDING"-降序 其它-升序
	 * @return PageResult<T>
	 */
	public static <T> PageResult<T> query(EntityManager manager, Class<T> clazz,
			Map<String, Object> propertyMap, int maxResults, int pageSize, String[] orderProperty,
			String[] desc) {

		// One Criteria query serves both steps. First its selection is count(root) to get the
		// total; then the root is selected again, ordering is added and the page is fetched. The
		// WHERE clause set before the count applies to both, and ordering is added only after
		// counting, so the count query has none.
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery criteriaQuery = builder.createQuery(clazz);
		Root<T> queryRoot = criteriaQuery.from(clazz);

		Predicate criteria = createPredicate(clazz, propertyMap, builder, queryRoot);
		if (criteria != null)
			criteriaQuery = criteriaQuery.where(criteria);
		// 构造记录数查询
		criteriaQuery = criteriaQuery.select(builder.count(queryRoot));
		// 取得记录数
		int total = queryCount(manager, criteriaQuery);
		// 构造查询实体
		criteriaQuery = criteriaQuery.select(queryRoot);
		// Null order entries are skipped. An entry sorts descending only when desc has an element
		// at the same index equal to DESCENDING, so a shorter or null desc array means ascending.
		// Example: orderProperty {"name", "id"} with desc {"DESCENDING"} sorts by name descending,
		// then by id ascending.
		if (orderProperty != null) {
			List<Order> list = new ArrayList<Order>();
			for (int i = 0; i < orderProperty.length; i++) {
				if (orderProperty[i] != null) {
					if (desc != null && i < desc.length && "DESCENDING".equals(desc[i])) {
						list.add(builder.desc(queryRoot.get(orderProperty[i])));
					} else {
						list.add(builder.asc(queryRoot.get(orderProperty[i])));
					}
				}
			}
			criteriaQuery = criteriaQuery.orderBy(list);
		}
		// A total of zero, which includes a failed count, skips the row query and returns an empty
		// page with that total.
		if (total > 0)
			return new PageResult<T>(query(manager, criteriaQuery, maxResults, pageSize), total);
		else
			return new PageResult<T>(new ArrayList<T>(), total);
	}

	/**
	 * <p>
	 * 功能：将条件创建为predicate
	 * ，所有属性的值如果有数字类型的与操作，字符串有like模式，日期有可选范围，对象有根据主键判断的eq操作。
	 * <p>
	 * 
	 * @param clazz
	 * @param propertyMap
	 * @param builder
	 * @param queryRoot
	 * @return
	 */
	private static <T> Predicate createPredicate(Class<T> clazz, Map<String, Object> propertyMap,
			CriteriaBuilder builder, Root<T> queryRoot) {
		// Only keys that FieldUtil.getField resolves on the class take part; other keys are
		// skipped. A null or empty map gives a null predicate, so callers add no WHERE clause.
		Predicate criteria = null;
		if (propertyMap != null && propertyMap.size() > 0) {
			for (String property : propertyMap.keySet()) {
				Object value = propertyMap.get(property);
				Field field = FieldUtil.getField(clazz, property);
				if (field == null)
					continue;
				// Passes true, so each new condition is ANDed onto the ones before it.
				criteria = createPredicate(value, builder, queryRoot, criteria, field, true);
			}
		}
		return criteria;
	}

	/**
	 * The value's type is tested first, in this order: null, Object[], Collection, Number, Date,
	 * DateSpan, IntegerSpan. Only after those does the field's declared type choose between join
	 * equality, contains LIKE, int equality and plain equality.
	 */
	private static Predicate createPredicate(Object value, CriteriaBuilder builder,
			Root queryRoot, Predicate criteria, Field field, boolean isAnd) {
		Predicate newCriteria;
		Path attr = queryRoot.get(field.getName());
		if (value == null) {
			newCriteria = builder.isNull(attr);
		} else if (value instanceof Object[]) {
			newCriteria = attr.in((Object[])value);
		} else if (value instanceof Collection) {
			newCriteria = attr.in((Collection)value);
		} else if (value instanceof Number) {
			newCriteria = builder.equal(attr, value);
		} else if (value instanceof Date) {
			// A Date matches from that instant up to DateUtil.addDay(begin, 1), both ends
			// included, because SQL BETWEEN is inclusive.
			Date begin = (Date)value;
			Date end = DateUtil.addDay(begin, 1);
			newCriteria = builder.between(attr, begin, end);
		} else if (value instanceof DateSpan) {
			// DateSpan and IntegerSpan bounds are both inclusive, built as >= begin AND <= end.
			DateSpan span = (DateSpan)value;

			newCriteria = builder.and(builder.greaterThanOrEqualTo(attr, span.getBeginDate()),
					builder.lessThanOrEqualTo(attr, span.getEndDate()));
		} else if (value instanceof IntegerSpan) {
			IntegerSpan span = (IntegerSpan)value;

			newCriteria = builder.and(builder.greaterThanOrEqualTo(attr, span.getBeginValue()),
					builder.lessThanOrEqualTo(attr, span.getEndValue()));
		} else if (DataUtil.isObjectType(field.getType())) {
			// When DataUtil.isObjectType accepts the field's type, the condition joins that
			// attribute and compares the joined value with value.
			newCriteria = builder.equal(queryRoot.join(field.getName()), value);
		} else if (String.class.equals(field.getType())) {
			// String fields get a contains match built by concatenation, so a non-String value
			// such as true becomes "%true%".
			newCriteria = builder.like(attr, "%" + value + "%");
		} else if (Number.class.equals(field.getType().getSuperclass())) {
			if (DataUtil.isObjectType(value.getClass())) {
				newCriteria = builder.equal(attr, DataUtil.getInt(FieldUtil.getFieldValue(
						value, "id")));
			} else {
				newCriteria = builder.equal(attr, DataUtil.getInt(value));
			}
		} else {
			newCriteria = builder.equal(attr, value);
		}
		// Only the map builder above calls this method, and it always passes true, so within this
		// class conditions are combined with AND.
		if (isAnd) {
			if (criteria != null) {
				newCriteria = builder.and(criteria, newCriteria);
			}
		} else {
			if (criteria != null) {
				newCriteria = builder.or(criteria, newCriteria);
			}
		}
		return newCriteria;
	}

	/**
	 * 持久化
	 * 
	 * @param manager
	 *            EntityManager
	 * @param models
	 *            Object
	 */
	public static void persist(EntityManager manager, Object... models) {
		// Flattens nested arrays and collections to any depth and persists each leaf. A null
		// varargs array is ignored, but a null element is passed on to manager.persist.
		if (models == null) {
			return;
		}
		for (Object model : models) {
			if (model instanceof Object[]) {
				for (Object m : (Object[])model) {
					persist(manager, m);
				}
			} else if (model instanceof Collection) {
				for (Object m : (Collection)model) {
					persist(manager, m);
				}
			} else {
				manager.persist(model);
			}
		}
	}

	/**
	 * 删除对象
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            对象
	 * @param ids
	 *            Object ...执行条件
	 */
	public static void removeObject(EntityManager manager, Class clazz, Object... ids) {
		// Each id may be a single key, an int[], a long[], an Object[] or a Set. Each key is
		// loaded with find and removed only when an entity exists, so missing ids are skipped.
		// Elements of an Object[] or Set are used as keys directly, not expanded further.
		if (ids == null) {
			return;
		}
		long starttime = System.currentTimeMillis();
		try {
			for (Object id : ids) {
				if (id instanceof int[]) {
					for (int i : (int[])id) {
						Object obj = manager.find(clazz, i);
						if (obj != null)
							manager.remove(obj);
					}
				} else if (id instanceof long[]) {
					for (long i : (long[])id) {
						Object obj = manager.find(clazz, i);
						if (obj != null)
							manager.remove(obj);
					}
				} else if (id instanceof Object[]) {
					for (Object o : (Object[])id) {
						Object obj = manager.find(clazz, o);
						if (obj != null)
							manager.remove(obj);
					}
				} else if (id instanceof Set) {
					for (Object o : (Set)id) {
						Object obj = manager.find(clazz, o);
						if (obj != null)
							manager.remove(obj);
					}
				} else {
					Object obj = manager.find(clazz, id);
					if (obj != null)
						manager.remove(obj);
				}
			}
		} finally {
			// Logs the elapsed milliseconds and the ids array through string concatenation, which
			// prints the array reference and not its elements.
			log.info("remove take " + (System.currentTimeMillis() - starttime) + ",obj=" + ids);
		}
	}

	/**
	 * 删除对象
	 * 
	 * @param manager
	 *            EnityManager
	 * @param obj
	 *            对象
	 */
	public static void remove(EntityManager manager, Object obj) {
		// Arrays recurse, so nested arrays flatten. A Collection's elements go straight to
		// manager.remove without further expansion. The elapsed time is logged even when removal
		// throws.
		if (obj == null) {
			return;
		}
		long starttime = System.currentTimeMillis();
		try {
			if (obj instanceof Object[]) {
				for (Object o : (Object[])obj) {
					remove(manager, o);
				}
			} else if (obj instanceof Collection) {
				for (Object o : (Collection)obj) {
					manager.remove(o);
				}
			} else {
				manager.remove(obj);
			}
		} finally {
			log.info("remove take " + (System.currentTimeMillis() - starttime) + ",obj=" + obj);
		}
	}

	/**
	 * 删除对象
	 * 
	 * @param manager
	 *            EntityManager
	 * @param c
	 *            对象
	 * @param ids
	 *            Object ...执行条件
	 */
	public static Object remove(EntityManager manager, Class c, Object... ids) {
		// Passes each id to delete and ignores what it returns; this method always returns null.
		for (Object id : ids) {
			delete(manager, c, id);
		}
		return null;
	}

	/**
	 * 删除对象
	 * 
	 * @param manager
	 *            EntityManager
	 * @param clazz
	 *            对象
	 * @param id
	 *            Object 执行条件
	 */
	public static Object delete(EntityManager manager, Class clazz, Object id) {
		// A Number or String key uses getReference, which may return an uninitialised proxy; the
		// provider can throw EntityNotFoundException when no row exists.
		if (id instanceof Number || id instanceof String) {
			Object obj = manager.getReference(clazz, id);
			if (obj != null) {
				manager.remove(obj);
			}
			return obj;
		} else if (id instanceof int[]) {
			for (int i : (int[])id) {
				delete(manager, clazz, i);
			}
		} else if (id instanceof Integer[]) {
			for (Integer i : (Integer[])id) {
				delete(manager, clazz, i);
			}
		} else if (id instanceof long[]) {
			for (long i : (long[])id) {
				delete(manager, clazz, i);
			}
		} else if (id instanceof Long[]) {
			for (Long i : (Long[])id) {
				delete(manager, clazz, i);
			}
		} else if (id instanceof Number[]) {
			// Number[] collects the reference returned for each removed element into an array of
			// the same length.
			Object[] os = new Object[((Number[])id).length];
			for (int i = 0; i < ((Number[])id).length; i++) {
				os[i] = delete(manager, clazz, ((Number[])id)[i]);
			}
			return os;
		} else if (id instanceof String[]) {
			Object[] os = new Object[((String[])id).length];
			for (int i = 0; i < ((String[])id).length; i++) {
				// String ids are converted with DataUtil.getInt first, so "7" removes the entity
				// with integer key 7; a single String id goes to getReference unchanged.
				os[i] = delete(manager, clazz, DataUtil.getInt(((String[])id)[i]));
			}
			return os;
		} else if (id instanceof Object[]) {
			for (Object i : (Object[])id) {
				delete(manager, clazz, i);
			}
		} else if (id instanceof Collection) {
			// A Collection recurses per element and returns the results as a list, in iteration
			// order.
			List list = new ArrayList();
			for (Object i : (Collection)id) {
				list.add(delete(manager, clazz, i));
			}
			return list;
		}
		// Any other id type removes nothing and returns null.
		return null;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 条件模糊查询片段
	 */
	public static Predicate like(CriteriaBuilder builder, Root qr, String property, String value){
		// Builds a contains match for one property, for callers composing their own Criteria
		// queries: value "ab" gives the pattern "%ab%".
		return builder.like(qr.get(property), "%" +  value + "%");
	}
}
