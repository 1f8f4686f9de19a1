package com.zalrirex.sleeptracker.Class.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GetCalendar {
	
	
	
	Weeks week;

	float[][] allWeekArrays;

	DateFormat formatter = new SimpleDateFormat("MM/yyyy");
	DateFormat secondFormatter = new SimpleDateFormat("dd/MM/yyyy");
	
	ArrayList<Weeks> weekData = new ArrayList<Weeks>();

	ArrayList<float[]> OneWeekArray = new ArrayList<float[]>();

	
	public ArrayList getData(String data,int maxWeeks, ArrayList<float[]> weekArrays) throws ParseException{

		//pisem si z argumentu rok a mesic kterej beru jako zaklad
		Date startDate = formatter.parse(data);

		// The calendar starts from the parsed month; moving to day 1 and then back by DAY_OF_WEEK
		// lands on the day before the Sunday of the week holding the 1st (DAY_OF_WEEK is 1 for
		// Sunday).
		Calendar localCalendar = Calendar.getInstance();

		//nastavim na nej kalendar
		localCalendar.setTime(startDate);

		//nastavim 1. den toho mesice
        localCalendar.set(Calendar.DATE, 1);

        //pridam tam to kterym je den 1.dna v tydnu tak mam na kolikatym mistu je pondeli
        localCalendar.add(Calendar.DAY_OF_MONTH, -localCalendar.get(Calendar.DAY_OF_WEEK));

        //vytvorim matici velikosti pocet tydnu*1
        allWeekArrays=new float[maxWeeks][1];

        //v kolika tydnech to lezi
        for (int k=0;k<maxWeeks;k++){

        		//v jednotlivych tydnech pres cely dny
            	for(int z=k;z<k+7;z++){

            // Each pass overwrites the row, so row k ends up holding weekArrays.get(k+6);
            // weekArrays needs at least maxWeeks+6 entries.
            allWeekArrays[k]=weekArrays.get(z);

            	}

        }


        //projedu mesic a ulozim jeho dny do array listu
        for(int i=0;i<maxWeeks;i++){
            week=new Weeks();
            // Each week starts one day after the previous end, so consecutive weeks never overlap
            // or leave gaps.
            localCalendar.add(Calendar.DATE, 1);
            week.setStartDay(secondFormatter.format(localCalendar.getTime()));
            localCalendar.add(Calendar.DATE, 6);
            week.setEndDay(secondFormatter.format(localCalendar.getTime()));
            weekData.add(week);
        }

    // Fields are reused, so a second call on the same instance appends to the weeks already
    // returned.
    return weekData;

    }

}
