package com.belrenor.protocol.json;

/**
 * Tip result item.
 */
public class TipResultItem {


    /**
     * Filled by ReflectionFactory from one result element in TipResult.
     */
    public String name;

    public int count;


}
