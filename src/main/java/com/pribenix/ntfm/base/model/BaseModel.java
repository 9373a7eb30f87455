/*
 * Holds the code and msg fields of a server reply.
 */
package com.pribenix.ntfm.base.model;

public class BaseModel {

    public String code;
    public String msg;

    public BaseModel() {
        super();
    }
}
