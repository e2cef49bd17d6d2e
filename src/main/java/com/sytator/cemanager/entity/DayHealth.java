package com.sytator.cemanager.entity;

/**
 * One day's health record in a month; healthyCreatetime starts with "yyyy-MM-dd".
 */
public class DayHealth {

    public String healthyCreatetime;
    public String healthyTemperatureState;
}
