/*
 * Static helpers for charset re-decoding, date and number formatting, Minguo (ROC) year
 * conversion, Chinese numeral spelling, padding and a Big5 file copy. No method keeps state: each
 * call builds its own formatter, so callers share nothing between calls. Date strings are treated
 * as fixed-position digit runs, so the caller must pass the exact length each format expects, and
 * a wrong length usually gives an empty string rather than an error. getSysDate uses formatNumber
 * for its year field, and numberFormat(String) uses deNumberFormat to strip grouping commas before
 * reformatting.
 */
package com.zenvidex.util;

import com.codecharge.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class COMMON {
	/**
	 * Takes the characters as ISO-8859-1 bytes and decodes those bytes as Big5, turning text that
	 * was read in the wrong charset back into Chinese; null becomes "".
	 */
	public static String iso1ToBig5(String sParam) throws UnsupportedEncodingException{
		String temp=sParam;
		if (temp==null)	temp="";
		else	 temp= new String(temp.getBytes("ISO-8859-1"),"big5");
		return temp;
	}
	/**
	 * Inverse of iso1ToBig5: Big5 bytes reread as ISO-8859-1 characters, null becomes "".
	 */
	public static String big5ToIso1(String strValue) throws UnsupportedEncodingException{
		String temp = strValue;
		if(temp == null ) temp="";
		else	temp = new String(temp.getBytes("big5"),"ISO-8859-1");
		return temp;
	}
	/**
	 * The pattern of bitCount zeros sets a minimum width, e.g. formatNumber(7, 3) builds "000" and
	 * returns "007".
	 */
	public static String formatNumber(int number, int bitCount) 
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bitCount; i++) 
			buffer.append("0");
			
		DecimalFormat nf;
		nf = new DecimalFormat(buffer.toString());
		return nf.format(number);
	}

	// 'e' marks a Minguo (ROC) year, 'y' a Gregorian year
	public static String getSysDate(String dtFormat) 
	{
		java.util.Date      d   = new java.util.Date();
      	java.util.Calendar  cal = java.util.Calendar.getInstance();
      	SimpleDateFormat sdf = new SimpleDateFormat();

      	boolean isMinguo = false ;
        int count = 0, yearVal;
        String tmpFmt = "";

       	cal.setTime(d);
       	yearVal = cal.get(java.util.Calendar.YEAR);
       	// Finds the first 'e' or 'y' and counts how long its run of that same letter is; count
       	// stays 0 when the pattern has neither.
       	for (int i=0 ;  i<dtFormat.length() ;i++)
       	{
         	char c = dtFormat.charAt(i);
         	if ( c=='e' || c=='y' )
         	{
    	 		if( c=='e' )
      		 		isMinguo = true;
       			tmpFmt = dtFormat.substring(i);
           		for (int j=i;  j<dtFormat.length() ;j++)
           		{
	    			if ( c!= dtFormat.charAt(j) ) break;
    	   			count++;
        		}
        		break;
         	}
       	}

       	// With no year letter the whole pattern goes straight to SimpleDateFormat.
       	if ( count == 0 )
       	{
	 		sdf.applyPattern(dtFormat);
			return sdf.format(d);
       	}
       	// Splits the pattern around the year run so the text before and after it is formatted
       	// normally and the computed year is put between them, e.g. "eee/MM/dd" gives prefix "" and
       	// suffix "/MM/dd".
       	String prefixFmt = dtFormat.substring(0, dtFormat.indexOf(tmpFmt));
       	String suffixFmt = dtFormat.substring(dtFormat.indexOf(tmpFmt) + count, dtFormat.length());
       	sdf.applyPattern(prefixFmt);
      	String prefixDate = sdf.format(d);
	   	sdf.applyPattern(suffixFmt);
       	String suffixDate = sdf.format(d);
       	String yearStr;
       	if( isMinguo )
       	{
         	// Minguo year is the Gregorian year minus 1911, padded to at least two digits; with
         	// "eee" in 2024 the year part is "113".
         	if ( count < 2 ) count = 2;
         	if ( (yearVal-1911) > 0 )
	    		yearVal -= 1911;
         	else
	    		yearVal -= 1912;
			yearStr = formatNumber(yearVal, count);
       	}
       	else {
         	// A run of three 'y' is widened to four digits for the Gregorian year.
         	if ( count == 3 ) count = 4;
	     	yearStr = formatNumber(yearVal, count);
       	}
       	return new StringBuffer().append(prefixDate).append(yearStr).append(suffixDate).toString();
   	}

	public static String numberFormat(double number) 
	{
		return NumberFormat.getNumberInstance().format(number);	
	}
	/**
	 * Null or "" is returned as given; otherwise commas are stripped and the value regrouped in
	 * the default locale, e.g. "1234567.5" becomes "1,234,567.5" in a comma-grouping locale.
	 */
	public static String numberFormat(String number) 
	{
		if (number==null || number.equals("") ) return number;
		return NumberFormat.getNumberInstance().format(deNumberFormat(number));	
	}
	private static double deNumberFormat(String number)
	{
		String tmp="";
		for (StringTokenizer st = new StringTokenizer(number,","); st.hasMoreTokens();)
		{
			tmp+=st.nextToken();
		}
		// Text that is still not numeric after the commas are removed throws NumberFormatException
		// to the caller.
		return Double.parseDouble(tmp);
	}
	public static String antiNull(String val)
	{
		String result="";
		if( val!=null)
		{
			// The literal text "null" is treated the same as a null reference.
			if (val.equals("null")) return result;
			return val;
		}
		else return result;
	
	}  
	  
	/**
	 * Inserts slashes at fixed positions; an unknown format or a length not listed for that format
	 * returns "".
	 */
	public static String getFormatDate1(String inFormat, String inDate)
	{
		String outDate = "";
		
		if ( StringUtils.isEmpty(inDate) )
			return "";
		
		if (inFormat.equals("YYYYMMDD"))
		{
			if (inDate.length() == 8)
				outDate = inDate.substring(0, 4) + "/" + inDate.substring(4, 6) + "/" + inDate.substring(6, 8);
		}
		else if (inFormat.equals("YYYYMM"))
		{
			if (inDate.length() == 6)
				outDate = inDate.substring(0, 4) + "/" + inDate.substring(4, 6);
		}
		else if (inFormat.equals("YYYMMDD"))
		{
			// A Minguo year may have two or three digits, so both 6 and 7 characters are accepted:
			// "1130315" becomes "113/03/15".
			if (inDate.length() == 6)
				outDate = inDate.substring(0, 2) + "/" + inDate.substring(2, 4) + "/" + inDate.substring(4, 6);
			else if (inDate.length() == 7)
				outDate = inDate.substring(0, 3) + "/" + inDate.substring(3, 5) + "/" + inDate.substring(5, 7);
		}
		else if (inFormat.equals("YYYMM"))
		{
			if (inDate.length() == 4)
				outDate = inDate.substring(0, 2) + "/" + inDate.substring(2, 4);
			else if (inDate.length() == 5)
				outDate = inDate.substring(0, 3) + "/" + inDate.substring(3, 5);
		}
		else if (inFormat.equals("MMDD"))
		{
			// A three-digit month-day gets a leading zero on the month: "915" becomes "09/15".
			if (inDate.length() == 3)
				outDate = "0" + inDate.substring(0, 1) + "/" + inDate.substring(1, 3);
			else if (inDate.length() == 4)
				outDate = inDate.substring(0, 2) + "/" + inDate.substring(2, 4);
		}
		
		return outDate;
	}	
	
	/**
	 * Same cases as getFormatDate1 with dots, but with no empty check, so inDate must not be null.
	 */
	public static String getFormatDate2(String inFormat, String inDate)
	{
		String outDate = "";
		
		if (inFormat.equals("YYYYMMDD"))
		{
			if (inDate.length() == 8)
				outDate = inDate.substring(0, 4) + "." + inDate.substring(4, 6) + "." + inDate.substring(6, 8);
		}
		else if (inFormat.equals("YYYYMM"))
		{
			if (inDate.length() == 6)
				outDate = inDate.substring(0, 4) + "." + inDate.substring(4, 6);
		}
		else if (inFormat.equals("YYYMMDD"))
		{
			if (inDate.length() == 6)
				outDate = inDate.substring(0, 2) + "." + inDate.substring(2, 4) + "." + inDate.substring(4, 6);
			else if (inDate.length() == 7)
				outDate = inDate.substring(0, 3) + "." + inDate.substring(3, 5) + "." + inDate.substring(5, 7);
		}
		else if (inFormat.equals("YYYMM"))
		{
			if (inDate.length() == 4)
				outDate = inDate.substring(0, 2) + "." + inDate.substring(2, 4);
			else if (inDate.length() == 5)
				outDate = inDate.substring(0, 3) + "." + inDate.substring(3, 5);
		}
		else if (inFormat.equals("MMDD"))
		{
			if (inDate.length() == 3)
				outDate = "0" + inDate.substring(0, 1) + "." + inDate.substring(1, 3);
			else if (inDate.length() == 4)
				outDate = inDate.substring(0, 2) + "." + inDate.substring(2, 4);
		}
		
		return outDate;
	}	
	
	/**
	 * Same cases again, with 年, 月 and 日 after the parts: "20240315" becomes "2024年03月15日".
	 */
	public static String getFormatDate3(String inFormat, String inDate)
	{
		String outDate = "";
		
		if (inFormat.equals("YYYYMMDD"))
		{
			if (inDate.length() == 8)
				outDate = inDate.substring(0, 4) + "年" + inDate.substring(4, 6) + "月" + inDate.substring(6, 8) + "日";
		}
		else if (inFormat.equals("YYYYMM"))
		{
			if (inDate.length() == 6)
				outDate = inDate.substring(0, 4) + "年" + inDate.substring(4, 6) + "月";
		}
		else if (inFormat.equals("YYYMMDD"))
		{
			if (inDate.length() == 6)
				outDate = inDate.substring(0, 2) + "年" + inDate.substring(2, 4) + "月" + inDate.substring(4, 6) + "日";
			else if (inDate.length() == 7)
				outDate = inDate.substring(0, 3) + "年" + inDate.substring(3, 5) + "月" + inDate.substring(5, 7) + "日";
		}
		else if (inFormat.equals("YYYMM"))
		{
			if (inDate.length() == 4)
				outDate = inDate.substring(0, 2) + "年" + inDate.substring(2, 4) + "月";
			else if (inDate.length() == 5)
				outDate = inDate.substring(0, 3) + "年" + inDate.substring(3, 5) + "月";
		}
		else if (inFormat.equals("MMDD"))
		{
			if (inDate.length() == 3)
				outDate = "0" + inDate.substring(0, 1) + "月" + inDate.substring(1, 3) + "日";
			else if (inDate.length() == 4)
				outDate = inDate.substring(0, 2) + "月" + inDate.substring(2, 4) + "日";
		}
		
		return outDate;
	}	
	
	
	public static String ChangeYYYYtoYYY(String inFormat, String inDate)
	{
		String outDate = "";
		
		if ( StringUtils.isEmpty(inDate) )
			return "";
		
		if (inFormat.equals("YYYYMMDD"))
		{
			if (inDate.length() == 8)
				outDate = (Integer.parseInt(inDate.substring(0, 4))-1911)+"" + inDate.substring(4, 6) + inDate.substring(6, 8);
		}
		else if (inFormat.equals("YYYYMM"))
		{
			if (inDate.length() == 6)
				outDate =(Integer.parseInt(inDate.substring(0, 4))-1911)+ "" + inDate.substring(4, 6);
		}
		else if (inFormat.equals("YYYY"))
		{
			if (inDate.length() == 4)
				outDate =(Integer.parseInt(inDate.substring(0, 4))-1911)+"";
		}
		
		return outDate;
	}	
	
	
	
	/**
	 * The cast keeps the division from being integer division, so getSup(1, 4) gives 0.25; a zero
	 * denominator gives 0.0.
	 */
	public static double getSup(long upDivid, long downDivid){
		double returnVal = 0.0d;
		if(downDivid != 0){
			returnVal = upDivid / (double)downDivid ;
		}
		return returnVal;
	}
	public static double getSup(double upDivid, double downDivid){
		double returnVal = 0.0d;
		if(downDivid != 0.0){
			returnVal = upDivid / downDivid ;
		}
		return returnVal;
	}
	//針對小於萬
	public static String f_numtodesc(String text)
	{ 
	   // Spells a digit string of at most four digits in Chinese numerals; leading zeros are
	   // skipped until the first non-zero digit, so "0" gives "".
	   String n="○一二三四五六七八九";
	   String n1="十百千萬";
	   String sdesc="";
	   long ivalue= Long.parseLong(text);
	   int ilen= text.length();
	   boolean fg=false;
	   for (int i=1;i<=ilen; i++)
	   {
	      int ivalues=Integer.parseInt(text.substring(i-1,i));
	      if (fg==false && ivalues>0) 
	      	fg=true;
	      if (fg==true)
	      {
		// a zero is read once and without a unit, and only where a non-zero digit follows
		if (ivalues==0)
		{
			if (!sdesc.endsWith("○") && text.substring(i).matches(".*[1-9].*"))
				sdesc=sdesc+"○";
			continue;
		}
		if (i==1) 
			sdesc=n.substring(ivalues,ivalues+1);
		else 
			sdesc=sdesc+n.substring(ivalues,ivalues+1);
		// ilen-i digits still follow this one, and 1, 2 and 3 select 十, 百 and 千; for "1005" the
		// steps give 一千, then one ○, then 五, so "一千○五".
		if (ilen-i>0)
			sdesc=sdesc+n1.substring((((ilen-i)%4))-1,((ilen-i)%4));
	      }
	   }
	   return sdesc;
	}
	
	/**
	 * Adds pad n minus length times on the left, e.g. LPadStr("7", "0", 3) gives "007"; a string
	 * already n long or longer comes back unchanged.
	 */
	public static String LPadStr(String str, String pad, int n) 
	{
		String tmpStr ="";
		for(int i=1;i<=n-str.length();i++)
			tmpStr += pad;
			
		return(tmpStr+str);
	}
	
	public static String RPadStr(String str, String pad, int n) 
	{
		String tmpStr ="";
		for(int i=1;i<=n-str.length();i++)
			tmpStr += pad;
			
		return(str+tmpStr);
	}
	
	/**
	 * Remainder by repeated subtraction: Mod(10, 3) goes 10, 7, 4, 1 and returns 1; if val1 is
	 * below val2 it is returned as is.
	 */
	public static int Mod(int val1, int val2)
	{
		int val3 = val1;
		while (val3 >= val2)
			val3 = val3 - val2;
		return val3;
	}
	/**
	 * Both arguments are yyyyMMdd; the result is sdate2 minus sdate1 in whole days, e.g.
	 * "20240301" to "20240311" gives "10", and it is negative when sdate2 is earlier.
	 */
	public static String ReducesDay(String sdate1,String sdate2){ 
		
		Calendar cal1 = Calendar.getInstance(); 
		cal1.clear();
		cal1.set(Integer.parseInt(sdate1.substring(0,4)),
				 Integer.parseInt(sdate1.substring(4,6))-1,
				 Integer.parseInt(sdate1.substring(6,8))); 
		Calendar cal2 = Calendar.getInstance(); 
		cal2.clear();
		cal2.set(Integer.parseInt(sdate2.substring(0,4)),
				 Integer.parseInt(sdate2.substring(4,6))-1,
				 Integer.parseInt(sdate2.substring(6,8))); 
		
		java.util.Date now = null; 
		java.util.Date date = null; 
		String result = "0";  
		
		now = new java.util.Date(cal1.getTime().getTime());
		date = new java.util.Date(cal2.getTime().getTime()); 
		result = Long.toString((date.getTime() - now.getTime()) / 1000 / 60 / 60 / 24);  
		return result;
	}
	
	
	/**
	 * Reads path+fname as Big5 and writes a copy named with a leading "t" in the same folder; path
	 * is joined as plain text, so it must end with a separator.
	 */
	public static String TransCode(String path,String fname) {
		try {
			int i = 0;
			StringBuffer sb = new StringBuffer();
			String FileType = System.getProperty("file.encoding");
			FileInputStream fis = new FileInputStream(path+fname);
			InputStreamReader isr = new InputStreamReader(fis, "Big5");
			BufferedReader in = new BufferedReader(isr);
			// The file is read one char at a time into memory before anything is written.
			while ((i=in.read()) >-1) {
				sb.append((char)i);
			}
			in.close();
			String str = sb.toString();
			FileOutputStream fos = new FileOutputStream(path+"t"+fname);
			if (FileType.equals("UTF-8")) {
				OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
				osw.write(str);
				osw.close();
			} else {
				// elsewhere the copy is written in the platform's own encoding
				OutputStreamWriter osw = new OutputStreamWriter(fos,FileType);
				osw.write(str);
				osw.close();
			}
			// Returns the new file name, e.g. "ta.txt" for "a.txt", or null after printing the
			// stack trace on any IOException.
			return ("t" + fname);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
