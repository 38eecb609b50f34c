/*
 * Holds one parsed entry with id, content, logo and title, and compares entries by id.
 */
package com.belrenor.protocol.json;

public class WonderfulBean extends JsonBean {
	public String id;
	public String content;// 内容
	public String logo;// 图片
	public String title;

	@Override
	public boolean equals(Object o) {
		// Equal only when the other object's id is non-null and equals this id. A null argument, a
		// non-WonderfulBean argument or a null id on the other side throws inside the try and
		// yields false.
		try {
			WonderfulBean wonderBean = (WonderfulBean) o;
			return wonderBean.id.equals(this.id);

		} catch (Exception e) {
			return false;
		}
	}
}
