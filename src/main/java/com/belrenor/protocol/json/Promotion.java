/*
 * Plain data holder for one promotion: its public fields are assigned directly, and toString
 * prints only content, id, image and type.
 */
package com.belrenor.protocol.json;

public class Promotion extends JsonBean {
    public String id;
    public String image;
    public String type;
    public int count;
    public String content;
    public String title;
    public String desc;
    public String useType;

    @Override
    public String toString() {
        return "Promotion [Content=" + content + ", id=" + id + ", image=" +image+ ", type=" + type + "]";
    }
}
