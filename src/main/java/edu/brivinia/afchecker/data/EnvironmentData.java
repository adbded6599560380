package edu.brivinia.afchecker.data;

import java.util.ArrayList;

//All environment variables in the same snapshot should have the same timestamp

public class EnvironmentData {

	private Boolean GPS_Valid; // Whether or not we are indoor/outdoor
	private GPSCoordinate GPS_Location;
	private Double GPS_Speed; // m / second
	private ArrayList<String> BT_Device_List;
	private Time Time; // Current time in the day
	private ArrayList<String> WiFi_SSID_List;
	private Integer Battery_Level; // Battery level in percentage

	public void setGPS_Valid(Boolean b) {
		this.GPS_Valid = b;
	}

	public void setGPS_Location(GPSCoordinate c) {
		this.GPS_Location = c;
	}

	public void setGPS_Speed(Double s) {
		this.GPS_Speed = s;
	}

	/**
	 * The list is stored by reference, so later changes by the caller show through this object.
	 */
	public void setBT_Device_List(ArrayList<String> slist) {
		this.BT_Device_List = slist;
	}

	public void setTime(Time t) {
		this.Time = t;
	}

	public void setWiFi_SSID_List(ArrayList<String> slist) {
		this.WiFi_SSID_List = slist;
	}

	public Boolean getGPS_Valid() {
		return this.GPS_Valid;
	}

	public GPSCoordinate getGPS_Location() {
		return this.GPS_Location;
	}

	public Double getGPS_Speed() {
		return this.GPS_Speed;
	}

	/**
	 * Returns the stored list itself, so callers can change this snapshot's contents.
	 */
	public ArrayList<String> getBT_Device_List() {
		return this.BT_Device_List;
	}

	public Time getTime() {
		return this.Time;
	}

	public ArrayList<String> getWiFi_SSID_List() {
		return this.WiFi_SSID_List;
	}
	
	public void setBatteryLevel(Integer i) {
		this.Battery_Level = i;
	}
	
	public Integer getBatteryLevel(){
		return this.Battery_Level;
	}
}
