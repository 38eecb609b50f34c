package com.belrenor.protocol.json;

/**
 * Filled by ReflectionFactory, once for each contact element in RegisteredReponse.
 */
public class RegisteredContact {

    /** contact id. */
    public int id;

    /** mobile number. */
    public String mobile;
}
