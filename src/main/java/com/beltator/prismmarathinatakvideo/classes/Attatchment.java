/*
 * Serializable value object carrying one attachment's id, path, caption and three link ids, all as
 * strings. The constructor fills every field at once, and the getters and setters read or replace
 * single fields. Nothing is checked or converted, so nulls and empty strings pass through
 * unchanged.
 */
package com.beltator.prismmarathinatakvideo.classes;

import java.io.Serializable;

public class Attatchment implements Serializable{

	/**
	 * Fields have package access, so classes in this package can read or write them without going
	 * through the setters.
	 */
	String idAttachment;
	String path;
	String caption;
	String idItemsAttachments;
	String Productitems_idProductItems;
	String Attachments_idAttachments;

	
	public Attatchment(String idAttachment, String path, String caption,
			String idItemsAttachments, String productitems_idProductItems,
			String attachments_idAttachments) {
		super();
		this.idAttachment = idAttachment;
		this.path = path;
		this.caption = caption;
		this.idItemsAttachments = idItemsAttachments;
		// No this. prefix is needed here because the parameter starts in lower case and so differs
		// from the field name.
		Productitems_idProductItems = productitems_idProductItems;
		Attachments_idAttachments = attachments_idAttachments;
	}
	public String getIdAttachment() {
		return idAttachment;
	}
	public void setIdAttachment(String idAttachment) {
		this.idAttachment = idAttachment;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getIdItemsAttachments() {
		return idItemsAttachments;
	}
	public void setIdItemsAttachments(String idItemsAttachments) {
		this.idItemsAttachments = idItemsAttachments;
	}
	public String getProductitems_idProductItems() {
		return Productitems_idProductItems;
	}
	public void setProductitems_idProductItems(String productitems_idProductItems) {
		Productitems_idProductItems = productitems_idProductItems;
	}
	public String getAttachments_idAttachments() {
		return Attachments_idAttachments;
	}
	public void setAttachments_idAttachments(String attachments_idAttachments) {
		Attachments_idAttachments = attachments_idAttachments;
	}
}
