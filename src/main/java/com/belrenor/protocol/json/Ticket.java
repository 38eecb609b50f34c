package com.belrenor.protocol.json;

import java.io.Serializable;

/**
 * 团购券(套餐).
 */
public class Ticket implements Detail, Serializable {

	private static final long serialVersionUID = 1L;
	/** id. */
    private int dbid;

    /**
     * 优惠券ID.
     */
    public int id;

    /**
     * 优惠券标题.
     */
    public String title;

    /**
     * 团购券开始时间.
     */
    public long start_time;

    /**
     * 团购券结束时间.
     */
    public long end_time;

    /**
     * 优惠内容.
     */
    public String description;

    /**
     * 适用分店ID. 这个不知道干什么用的.
     */
    public String branch_id;

    /**
     * 团购类型 券或代金券等.
     */
    public int use_type;

    /**
     * sms 内容.
     */
    public String sms;

    /**
     * 支持下载次数.
     */
    public int download;

    /**
     * 可看成是券的编号.
     */
    public int useful;

    /**
     * 过时想要购买券类似于团购.
     */
    public int useless;

    /**
     * 来源, 有可能是第三方商城.
     */
    public String source;
    
    /**
     * 适用分店名称.
     */
    public String branch_name = "";
    
    public String price;
    
    /**
     * branch telno.
     */
    public String telno;
    
  //商家ID
  	public String shopId;
  	//商家名称
  	public String shopName;

  	//商家地址
  	public String address;
  	
  	//branch Id
  	public String brandId;
  	
  	public double x;
  	public double y;
  	
  	public long aTime;



    /**
     * {@inheritDoc}
     */
    @Override
    public int getDBId() {
        return dbid;
    }

    /**
     * 设置在数据库中的ID.
     * 
     * @param id ID
     */
    @Override
    public void setDBId(int id) {
        this.dbid = id;
    }
  

    /**
     * 是否相等.
     * 
     * @param o 对象
     * @return true 是
     */
    @Override
    public boolean equals(Object o) {

        // Equality uses only id. Two tickets with different dbid or content are equal if their ids
        // match.
        if (o != null && o instanceof Ticket) {

            Ticket t = (Ticket) o;
            return this.id == t.id;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        // Returns id as a decimal string, e.g. 42 becomes "42".
        return String.valueOf(id);
    }
}
