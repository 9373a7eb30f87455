/*
 * Holds a service's name and status as two public text fields.
 */
package com.pribenix.ntfm.my.myservice.model;

/**
 * function:Service bean class
 */
public class MyServiceModel {

    public String serviceName;

    public String serviceStatus;
}
