/*
 * Holds one week's first and last day as text, which GetCalendar fills in dd/MM/yyyy form, plus a
 * float matrix of that week's data.
 */
package com.zalrirex.sleeptracker.Class.calendar;

public class Weeks {

	public String startDay;
	public String endDay;
	
	/**
	 * Stays null until setWeekArray is called.
	 */
	public float[][] weekArray;
	
	public String getStartDay() {
		return startDay;
	}
	
	public String getEndDay() {
		return endDay;
	}
	
	public void setStartDay(String start) {
		this.startDay=start;
		}
	
	public void setEndDay(String end){
		this.endDay=end;
		}
	
	public float[][] getWeekArray(){
		return weekArray;
		}
	
	public void setWeekArray(float[][] weekArray){
		this.weekArray=weekArray;
		}
	
}
