package com.zalrirex.sleeptracker.Class.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetWeeksOfMonth {

	//format datumu na request
	DateFormat formatter = new SimpleDateFormat("MM/yyyy");
	//format datumu kterej jdou do jednotlivejch prvku mesice
	DateFormat secondFormatter = new SimpleDateFormat("dd/MM/yyyy");
	//foramt jenom dne v mesici
	DateFormat dayFormater=new SimpleDateFormat("dd");
	//format datumu s jermen dne apod - tady nepouzite
	DateFormat secondDayFormater=new SimpleDateFormat("EEE,dd MM yyyy");
	//format na jmeno dne (anglicky, porovnava se s "Sat")
	DateFormat dFormater=new SimpleDateFormat("EE", Locale.ENGLISH);
	
	
	public GetWeeksOfMonth(){
		
		}
	
	
	/**
	 * Builds one float row per calendar day, from the grid's first Sunday up to a Saturday, taking
	 * days from the previous, current and next month.
	 */
	public ArrayList getWeeks(float [][] previousMonth,float[][] currentMonth,float[][] nextMonth,String data,int max) throws ParseException{
		
		ArrayList<float[]> finalList= new ArrayList<float[]>();
		
		//pisem si z argumentu rok a mesic kterej beru jako zaklad
		Date startDate = formatter.parse(data);

		Calendar localCalendar = Calendar.getInstance();

		//nastavim na nej kalendar
		localCalendar.setTime(startDate);

		//nastavim 1. den toho mesice
        localCalendar.set(Calendar.DATE, 1);

        //pridam tam to kterym je den 1.dna v tydnu tak mam na kolikatym mistu je pondeli
        localCalendar.add(Calendar.DAY_OF_MONTH, -localCalendar.get(Calendar.DAY_OF_WEEK));

        //dam tam jeden den abych dal prvni den mesice "poridku" ono to pri jizdni mezi dny to nemelo sanci skocit na jiny den tyzdne
        localCalendar.add(Calendar.DATE, 1);

        //chytne jen den prvniho dne v mensici
        String value=dayFormater.format(localCalendar.getTime());

        //pokud je den prvniho dne vic nez 22 a max 31 pridou se dny z predchoziho mesice
        if(Integer.valueOf(value)>22&&Integer.valueOf(value)<=31){
        	//jednoduchý o den posázení další dny
        	for(int i=(Integer.valueOf(value))-1;i<=localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)-1;i++){

                // Day-of-month values 23 to 31 mean the grid starts in the previous month (23 for a
                // March 1st on a Saturday after a 28-day February); index i is that day minus one.
                finalList.add(previousMonth[i]);
        		}

            // The calendar is still in the previous month here, so this step makes
            // getActualMaximum give the current month's length.
            localCalendar.add(Calendar.MONTH, 1 );

            for(int k=0;k<=localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)-1;k++){
            	
            	finalList.add(currentMonth[k]);
            	
            	}

            localCalendar.set(Calendar.DATE,localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            	//chytnem datum posledního dne v měsíci
    		String endOfMonth=dFormater.format(localCalendar.getTime());

    		System.out.println("end of month"+endOfMonth);

    		int z = 0;
    		
    		// The "EE" pattern with Locale.ENGLISH gives "Sat", so the comparison does not depend
    		// on the device locale.
    		while(endOfMonth.equals("Sat")==false){
    			
    			localCalendar.add(Calendar.DATE, 1);
    			endOfMonth=dFormater.format(localCalendar.getTime());

    			System.out.println("end of month"+endOfMonth);
    			// z counts the days after month end up to Saturday, which are the leading rows of
    			// nextMonth.
    			z++;
    			
    			}
    			for(int h=0;h<z;h++){
    			
    				finalList.add(nextMonth[h]);
    				}
    				// When the filled rows fall short of max weeks, one more full week of
    				// next-month rows is added, so nextMonth needs at least 7 entries.
    				if(finalList.size()/7!=max)
    					for(int k=0;k<7;k++){
    						finalList.add(nextMonth[k]);
    					}
        	
        	}else{

            for(int k=24;k<31;k++){
            	}

            // When the grid starts on the 1st, the value is 1 and the list begins at
            // currentMonth[0].
            for(int i=new Integer(value)-1;i<=localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)-1;i++){

        	finalList.add(currentMonth[i]);

        	}
        	
            localCalendar.set(Calendar.DATE,localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            //chytnem datum posledního dne v měsíci
    		String endOfMonth=dFormater.format(localCalendar.getTime());
    		int r = 0;
    		while(endOfMonth.equals("Sat")==false){
    			
    			localCalendar.add(Calendar.DATE, 1);
    			endOfMonth=dFormater.format(localCalendar.getTime());

    			System.out.println("endOfMonth "+endOfMonth);
    			r++;
    			}
    			for(int h=0;h<r;h++){

    				finalList.add(nextMonth[h]);

    				}
        	
        	}

        
        localCalendar.add(Calendar.DATE,1 );
        localCalendar.set(Calendar.DATE,localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        localCalendar.set(Calendar.DATE,localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        
        for(int i=0;i<finalList.size();i++){
        	System.out.print(finalList.get(i)+" ");
        	System.out.println(i);
        	}
        
        System.out.println("SIZE "+finalList.size());
        
        return finalList;
        
        
		}
	
}
