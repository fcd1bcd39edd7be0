/*
 * Plain item record with public fields and no methods, so callers read and write the fields
 * directly.
 */
package com.beltator.prismmarathinatakvideo.classes;

public class ProductItem {
	
	public String pictureTh;
	public String idStream;
	public String idItem;
	public String title;
	public String content;
	public String subtitle;
	public String attachments;
	public String extra1;
	public Long timestamp;

}
