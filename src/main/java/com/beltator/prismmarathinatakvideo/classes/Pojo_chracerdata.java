/*
 * Serializable holder pairing a name with a list of child entries. The constructor and the setter
 * store the given list by reference, so later changes to that list show through the getter.
 */
package com.beltator.prismmarathinatakvideo.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Pojo_chracerdata implements Serializable{
	
	String Name;
	/**
	 * This is null if the object was built or set with a null list.
	 */
	ArrayList<Pojo_charaterchild>arrayListPojo_Character_Child;
	
	
	public Pojo_chracerdata(String name,
			ArrayList<Pojo_charaterchild> arrayListPojo_Character_Child) {
		super();
		Name = name;
		this.arrayListPojo_Character_Child = arrayListPojo_Character_Child;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public ArrayList<Pojo_charaterchild> getArrayListPojo_Character_Child() {
		return arrayListPojo_Character_Child;
	}
	public void setArrayListPojo_Character_Child(
			ArrayList<Pojo_charaterchild> arrayListPojo_Character_Child) {
		this.arrayListPojo_Character_Child = arrayListPojo_Character_Child;
	}
	
	
}
