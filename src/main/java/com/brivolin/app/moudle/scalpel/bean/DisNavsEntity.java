package com.brivolin.app.moudle.scalpel.bean;

import com.brivolin.app.entity.DeptSubCatEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 科室导航: a department with its sub-categories; lists of it go into a Bundle and the cache.
 */
public class DisNavsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<DeptSubCatEntity> subCat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DeptSubCatEntity> getSubCat() {
		return subCat;
	}
}
