/*
 * Serializable value object for a video attachment. It has the same six string fields as the plain
 * attachment, plus a JSON array and a subtitle path. The constructor sets all eight fields. Paired
 * getters and setters read or replace each field without checks, so nulls pass through.
 */
package com.beltator.prismmarathinatakvideo.classes;

import java.io.Serializable;

import org.json.JSONArray;

public class AttatchmentVideo implements Serializable{

	/**
	 * Package-access fields, which other classes in this package can reach directly.
	 */
	String idAttachment;
	String path;
	String caption;
	String idItemsAttachments;
	String Productitems_idProductItems;
	String Attachments_idAttachments;
	/**
	 * Held by reference: the getter hands back the same array object, so edits made through it
	 * also change this object's data.
	 */
	JSONArray JsonArrayAttatchments;
	/**
	 * Subtitle location as a plain string; it is neither checked nor opened here.
	 */
	String subtitlepath;
	
	
	public AttatchmentVideo(String idAttachment, String path, String caption,
			String idItemsAttachments, String productitems_idProductItems,
			String attachments_idAttachments, JSONArray jsonArrayAttatchments,
			String subtitlepath) {
		super();
		this.idAttachment = idAttachment;
		this.path = path;
		this.caption = caption;
		this.idItemsAttachments = idItemsAttachments;
		Productitems_idProductItems = productitems_idProductItems;
		Attachments_idAttachments = attachments_idAttachments;
		// Both trailing fields are assigned straight from the arguments, and a null array or path
		// is kept as it is.
		JsonArrayAttatchments = jsonArrayAttatchments;
		this.subtitlepath = subtitlepath;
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
	public JSONArray getJsonArrayAttatchments() {
		return JsonArrayAttatchments;
	}
	public void setJsonArrayAttatchments(JSONArray jsonArrayAttatchments) {
		JsonArrayAttatchments = jsonArrayAttatchments;
	}
	public String getSubtitlepath() {
		return subtitlepath;
	}
	public void setSubtitlepath(String subtitlepath) {
		this.subtitlepath = subtitlepath;
	}
	
}
