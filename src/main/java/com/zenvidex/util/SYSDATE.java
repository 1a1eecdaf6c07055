/*
 * Eager singleton that formats the current date and time as Gregorian or Minguo strings, with
 * slashes or with 年月日 suffixes. Each Minguo method first takes the Gregorian string from its
 * counterpart, then swaps its first four characters for the year minus 1911. Every call builds its
 * own SimpleDateFormat, so calls share no formatter.
 */
package com.zenvidex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SYSDATE {
  private SYSDATE(){
	  
  }
  /**
   * Created when the class loads; the private constructor keeps this the only instance.
   */
  private static SYSDATE sysdate = new SYSDATE();

  public static SYSDATE getInstance(){
    return sysdate;
  }
  public String getNowDate(){
	// Output is like "2024/03/15"; the _TW methods depend on the year filling the first four
	// characters.
	SimpleDateFormat sdf   = new SimpleDateFormat("yyyy/MM/dd");
   java.util.Date d = new java.util.Date();
   return sdf.format(d);
  }
  public String getNowDate_CHT(){
	SimpleDateFormat sdf   = new SimpleDateFormat("yyyy年MM月dd日");
	java.util.Date d = new java.util.Date();
	return sdf.format(d);
  }
  
  public String getNowYYYYMM(){
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyy/MM");
	   java.util.Date d = new java.util.Date();
	   return sdf.format(d);
	  }
  
  
  public String getNowYYYYMM_CHT(){
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyy年MM月");
	   java.util.Date d = new java.util.Date();
	   return sdf.format(d);
	  }
  
  public String getNowYear(){
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyy");
	   java.util.Date d = new java.util.Date();
	   return sdf.format(d);
	  }
  
  public String getNowYear_CHT(){
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyy年");
	   java.util.Date d = new java.util.Date();
	   return sdf.format(d);
	  }
  public String getNowDate_TW(){
   // "2024/03/15" becomes "113/03/15".
   String w_Date = getNowDate();
   String tmpDate = w_Date.substring(0,4) ;
   String outDate =  w_Date.substring(4) ;
   Integer tmpDate_i = Integer.valueOf(tmpDate) ;
   int tmpYear = tmpDate_i.intValue() - 1911;
   String tmpYear_s = String.valueOf(tmpYear) ;
   
   return tmpYear_s + outDate ;
  }
  
  public String getNowDate_TW_CHT(){
	  // "2024年03月15日" becomes "113年03月15日"; the 年 stays in the kept tail.
	  String w_Date = getNowDate_CHT();
	   String tmpDate = w_Date.substring(0,4) ;
	   String outDate =  w_Date.substring(4) ;
	   Integer tmpDate_i = Integer.valueOf(tmpDate) ;
	   int tmpYear = tmpDate_i.intValue() - 1911;
	   String tmpYear_s = String.valueOf(tmpYear) ;
	   
	   return tmpYear_s + outDate ;
	   
	  }
  
  public String getNowYYYMM_TW(){
	   String w_Date = getNowYYYYMM();
	   String tmpDate = w_Date.substring(0,4) ;
	   String outDate =  w_Date.substring(4) ;
	   Integer tmpDate_i = Integer.valueOf(tmpDate) ;
	   int tmpYear = tmpDate_i.intValue() - 1911;
	   String tmpYear_s = String.valueOf(tmpYear) ;
	   
	   return tmpYear_s + outDate ;
	  }
  
  public String getNowYYYMM_TW_CHT(){
	  String w_Date = getNowYYYYMM_CHT();
	   String tmpDate = w_Date.substring(0,4) ;
	   String outDate =  w_Date.substring(4) ;
	   Integer tmpDate_i = Integer.valueOf(tmpDate) ;
	   int tmpYear = tmpDate_i.intValue() - 1911;
	   String tmpYear_s = String.valueOf(tmpYear) ;
	   
	   return tmpYear_s + outDate ;  
	   
	  }
  
  public String getNowYear_TW(){
	   int tmpYear = Integer.valueOf(getNowYear()).intValue() - 1911;
	   String tmpYear_s = String.valueOf(tmpYear) ;
	   // A two-digit Minguo year is padded to three: 2010 gives 99, returned as "099".
	   if (tmpYear_s.length() == 2)
	     tmpYear_s = "0" + tmpYear_s;
	   return tmpYear_s;
	  }
  
  public String getNowYear_TW_CHT(){
	  String w_Date = getNowYear_CHT();
	   String tmpDate = w_Date.substring(0,4) ;
	   String outDate =  w_Date.substring(4) ;
	   Integer tmpDate_i = Integer.valueOf(tmpDate) ;
	   int tmpYear = tmpDate_i.intValue() - 1911;
	   String tmpYear_s = String.valueOf(tmpYear) ;
	   
	   return tmpYear_s + outDate ;
	   
	  }
  
  public String getTime(){
  Date dd = new Date();
    // Uses Date's hour, minute and second getters with no zero padding, so 09:05:03 comes out as
    // "9:5:3".
    return String.valueOf(dd.getHours()+ ":" + dd.getMinutes() + ":" + dd.getSeconds());
  }

}
