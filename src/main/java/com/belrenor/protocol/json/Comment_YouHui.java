package com.belrenor.protocol.json;

/**
 * A comment of a recommended merchant; the reply carries none of its fields.
 */
public class Comment_YouHui {
}
