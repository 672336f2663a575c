/*
 * Holds the purchase catalogue as a table of string rows indexed by product id 0 to 36, plus
 * helpers that map such an id to a separate item code. Rows are read by column index using the
 * product_ constants. getItemCode translates ids range by range, and getPayIndex returns its input
 * unchanged, so callers can use the product id directly as the table index.
 */
package com.game.hwgame;

public class PayInfo
{
	/**
	 * Column indices into each PayInfo row: 0 is the display name, 1 and 2 hold numeric amounts as
	 * strings, and 3 the description; TalkData parses column 2 as a double.
	 */
	public static int product_Name 		= 0;
	public static int product_GangBi 		= 1;
	public static int product_TaiBi 		= 2;
	public static int product_Text 		= 3;					// 描述
	
	/**
	 * Each row has four strings in the column order above, and a row's position is its product id,
	 * so inserting or reordering rows shifts every later id and the getItemCode ranges with it;
	 * rows 27 and 28 hold the same values.
	 */
	public static String[][] PayInfo = new String[][]	{
					{"120钻石", "6", "0.99", "120钻石"},	                            
					{"750钻石", "30", "4.99","750钻石"},		                        
					{"1600钻石（畅销）", "60", "9.99","1600钻石（畅销）"},		        
					{"3500钻石", "120", "20.99","3500钻石"},		                    
					{"18000钻石（超值）", "648", "99.99","18000钻石（超值）"},		    
					{"超值礼包（4折）",		"6"	, "2.99",		"超值礼包（4折）"	 },		
					{"进阶礼包（6折）",		"18", "2.99",		"进阶礼包（6折）"	 },		
					{"英雄碎片包（小）（2,5折）",	"6"	, "1.99",		"英雄碎片包（小）（2,5折）"},		
					{"英雄碎片包（5折）",			"18", "4.99",		"英雄碎片包（5折）"},	
					{"英雄碎片包（4折）",			"29", "7.99",		"英雄碎片包（4折）"},	
					{"精英装备自选包",	        "15", "7.99",		"精英装备自选包"},                  
					{"宗师装备自选包",	        "39", "19.99",	    "宗师装备自选包"},
					{"共享等级",	            "9", "2.99",	    "共享等级"},                      	
					{"月卡",	                "29", "2.99",	    "月卡"},                      	
					{"周卡",	                "9", "0.99",	    "周卡"},                      	
					{"女忍",	                "30", "9.99",	    "女忍"},                      
					{"战令半价",	            "30", "9.99",	    "战令半价"},    					
					{"6级核心",	                "9", "4.99",	    "6级核心"},                      
					{"7级核心",	                "25", "10.99",	    "7级核心"},                      
					{"8级核心",	                "69", "21.99",	    "8级核心"},                      
					{"精英装备半价",	        "32", "3.99",	    "精英装备半价"},             
					{"宗师装备半价",	        "95", "9.99",	    "宗师装备半价"},                 
					{"每日特惠",	            "15", "1.99",	    "每日特惠"},                      
					{"去除广告",	            "60", "9.99",	    "去除广告"},                      
					{"解锁女枪",	            "6", "0.99",	    "解锁女枪"},                      
					{"资源大礼包",	            "12", "1.99",	    "资源大礼包"},                   
					{"限时礼包2",	            "39", "4.99",	    "限时礼包2"},                        
					{"限时礼包5",	            "312", "39.99",	    "限时礼包5"},                    
					{"限时礼包5",	            "312", "39.99",	    "限时礼包5"},                    
					{"限时礼包6",	            "648", "99.99",	    "限时礼包6"},             
					{"12能量源",	            "8", "0.99",	    "12能量源"},      			
					{"75能量源",	            "39", "4.99",	    "75能量源"},      			
					{"160能量源",	            "78", "9.99",	    "160能量源"},      			
					{"350能量源",	            "156", "19.99",	    "350能量源"},      			
					{"800能量源",	            "312", "39.99",	    "800能量源"},	
					{"战令",	                "30", "9.99",	    "战令"},	
					{"限时礼包1",	                "8", "0.99",	    "限时礼包1"},	
					};
						
						
	/**
	 * Pipe-separated item codes; 129 and 130, which getItemCode returns for ids 13 and 14, are
	 * kept apart in itemotherCodes and also as the single codes below.
	 */
	public static String itemCodes = "114|115|116|133|134|121|122|123|124|125|128|131|132|135|136|137|138|139|143|144|141|145|148|149|150|151|152|153|154|155|156|157|158|159|160";
	public static String itemotherCodes = "129|130";
	public static String itemMoonthCode = "129";
	public static String itemWeekCode = "130";
    /**
     * Maps a product id to its item code by adding a per-range offset or returning a fixed code,
     * e.g. 0 gives 114, 3 gives 133, 12 gives 128, and 30 gives 153; ids outside 0 to 36 fall
     * through every branch and come back unchanged.
     */
    public static int getItemCode(int productid){
        if(productid >= 0 && productid <= 2){
            productid = 114 + productid;//  120钻石,750钻石,1600钻石（畅销）
        }
        else if(productid >= 3 && productid <= 4){
            productid = 130 + productid;//  3500钻石,18000钻石（超值）
        }
        else if(productid >= 5 && productid <= 9){
            productid = 116 + productid;// 	超值礼包，进阶礼包，英雄碎片包
        }
        else if(productid >= 10 && productid <= 11){
            productid = 128 + productid;//	精英装备自选包,宗师装备自选包
        }
        else if(productid >= 12 && productid <= 16){
            productid = 116 + productid;//	共享等级,月卡,周卡,女忍,战令半价
        }
        else if(productid >= 17 && productid <= 19){
            productid = 118 + productid;//	6级核心,7级核心,8级核心
        }
        else if(productid >= 20 && productid <= 21){
            productid = 123 + productid;//	精英装备半价,宗师装备半价
        }
        else if(productid == 22){
            productid = 120 + productid;//	每日特惠
        }
        else if(productid == 23){
            productid = 122 + productid;//	去除广告
        }
        else if(productid == 24){
            productid = 124 + productid;//	解锁女枪
        }
        else if(productid == 25){
            productid = 141;//	资源大礼包
        }
        else if(productid == 26){
            productid = 150;//	限时礼包2
        }
		//27-28
		else if(productid == 27 || productid == 28){
            productid = 152;//	限时礼包5
        }
		else if(productid == 29){
            productid = 160;//	限时礼包6
        }
		//30-34
		else if(productid >= 30 && productid <= 34){
            // Ids 30 to 34 give 153 to 157.
            productid = 123 + productid;//	能量源
        }
		else if(productid == 35){
            productid = 158;//	战令
        }
		else if(productid == 36){
            productid = 149;//	限时礼包1
        }
        
        return productid;
    }
	
	/**
	 * Identity mapping: the product id is already the index into PayInfo.
	 */
	public static int getPayIndex(int productid){
        
        return productid;
    }
}
