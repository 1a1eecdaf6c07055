package com.zenvidex.util;

import com.codecharge.util.StringUtils;

/**
 * @description XSS篩檢程序;(XSS字元的定義-請參照Disable_Script字
 */

public class AntiXSS {
	private static String EmptyString = "";
	public static final String[] Disable_Script = {"%3C", "%3c", "%3E", "%3e", "<", ">", "(", "%28", ")", "%29"};
	/**
	 * @description 將連結中的禁用字元 : 例如<,>,(;剔除掉
	 * @return String
	 * @param strParameter : 連結字串
	*/
	public static String SiftUrl(String strParameter){
		int i = 0;
		String strNewParameter;
		if(strParameter==null || strParameter.length()==0){
			return EmptyString;
		}else{
			strNewParameter= strParameter;
			// a removal may join its neighbours into a new forbidden item, so sift again until none is left
			while(existDisableScript(strNewParameter)){
				for(i=0;i<Disable_Script.length;i++){
					strNewParameter= StringUtils.replace(strNewParameter, Disable_Script[i], EmptyString);
				}
			}
		}
		return strNewParameter;
	}
	/**
	 * @description 連結中的禁用字元 : 例如<,>,(;是否存在
	 * @return boolean
	 * @param strParameter : 連結字串
	*/
	public static boolean existDisableScript(String strParameter){
		int i = 0;
		
		if(strParameter!=null && strParameter.length()>0){
			for(i=0;i<Disable_Script.length;i++){
				if(strParameter.indexOf(Disable_Script[i]) >=0){
					return true;
				}
			}
		}
		return false;
	}
}
