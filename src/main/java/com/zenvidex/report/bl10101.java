/*
 * Turns one stored scan image into a watermarked PDF. getFile records the ID, kind, file name,
 * print count and user, then builds the source path. scale fits the image into an A4-sized pixel
 * box with JMagick, writes it to path + FILE_NAME, reloads it with ImageIO, converts it to grey
 * when asked and draws it onto an RGB canvas. pressText adds the text and logo watermarks,
 * overwrites the file as JPEG and constructs bl10101PDFdown to produce the PDF. pressText reads
 * fields that getFile sets, so getFile must run first.
 */
package com.zenvidex.report;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

public class bl10101{
    private String path;
	String SYSID,FILE_KIND,FILE_NAME,printnum,fileurl,UserId;
    static final int image_ratio = 2; // 圖片格式設定
	/**
	 * With the ratio of 2 the box is 4960 by 7016 pixels.
	 */
	static final int A4_Width = 2480*image_ratio; // A4大小寬
	static final int A4_Height = 3508*image_ratio;// A4大小高
	static final int A4 = 17399680;
	boolean flag;
	static SimpleDateFormat nowdate = new SimpleDateFormat("yyyyMMdd");//系統日期
	/**
	 * Formatted once when the class loads, not on each call.
	 */
	static String sdate=nowdate.format(new Date());
    SimpleDateFormat nowdate1 = new SimpleDateFormat("yyyy. MM. dd");//系統日期
    /**
     * Set on every getFile call and used as the date in the user line of the watermark.
     */
    String sdate1;
    
    //Constructor
    public bl10101() { }
    

    public void setReset(String path){
        this.path="";
        this.path = "";
    }
    
	public void setPath(String path){
        this.path =path;
    }
    public String getPath(){
        return this.path;
    }
    
    //檔案複製
    public void getFile(String[] wherestring, String User ,String Pflag) {
        UserId = User;
        sdate1 = nowdate1.format(new Date());//印製日期
        SYSID = wherestring[0];//SYSID
        FILE_KIND = wherestring[1];//FILE_KIND
        FILE_NAME = wherestring[2];//FILE_NAME
        printnum = wherestring[3];//印表次數
        // Pflag "1" sets flag true, which keeps colour in scale; any other value makes scale
        // convert to grey.
        if(Pflag.equals("1")){//灰階判斷
        	flag = true;
        }else{
        	flag = false;
        }
        
        //執照(A)和其他取得檔案路逕
        if(FILE_KIND.equals("A")){
        	if(flag){
        		fileurl = wherestring[4] + "/imageStore.png/"+ SYSID.substring(0, 3) +"/"+ SYSID + FILE_KIND +"/"+ FILE_NAME;
        	}else{
        		fileurl = wherestring[4] + "/imageStore/"+SYSID.substring(0, 3) +"/"+ SYSID + FILE_KIND +"/"+ FILE_NAME.substring(0, FILE_NAME.length()-3)+"tif";
        	 	
        	}
        }else{
        	fileurl = wherestring[4] + "/imageStore.png/"+ SYSID.substring(0, 3) +"/"+ SYSID + FILE_KIND +"/"+ FILE_NAME;
        }
		System.out.println("************************");
		System.out.println("fileurl=" + fileurl);
        
        scale(fileurl,flag,FILE_NAME);//壓縮圖片
    }
    
    //壓縮圖片
    public void scale(String srcImageFile, boolean tone, String FILE_NAME) {
    	System.setProperty("jmagick.systemclassloader","no"); 
         try {
	          ImageInfo info = new ImageInfo(srcImageFile);//來源圖片info
	          MagickImage imageM = new MagickImage(info); // 讀入圖片
	          Dimension dimension = imageM.getDimension();//取得原圖高寬度
	          double widthRatio = dimension.getWidth() / A4_Width ;//保持長寬比例
	          double heightRatio = dimension.getHeight() / A4_Height;//保持長寬比例
	          // Taking the larger ratio makes both sides fit the box; a 2480x3508 source gives
	          // ratios of 0.5 and is enlarged to 4960x7016.
	          double scaleRatio = Math.max(widthRatio, heightRatio);//設定壓縮比例
	          int newWidth = (int) (dimension.getWidth() / scaleRatio);//壓縮後的長寬度
	          int newHeight = (int) (dimension.getHeight() / scaleRatio);//壓縮後的長寬度
	          MagickImage smaller = imageM.scaleImage(newWidth, newHeight);// 縮小圖片
	          // The scaled copy is written to path + FILE_NAME and read straight back below.
	          smaller.setFileName(getPath() + FILE_NAME);//縮小圖片路逕
	          smaller.writeImage(info);//寫入圖片
	          System.out.println("************************");
	          System.out.println("getPath() + FILE_NAME="+getPath() + FILE_NAME);
	          File f = new File(getPath() + FILE_NAME);
	          BufferedImage src = ImageIO.read(f);//開啟圖片
	          //灰階判斷
	          if(!tone){//轉為灰階
	        	 ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
	        	 ColorConvertOp op = new ColorConvertOp(cs, null);
	        	 src = op.filter(src, null);
			  }
	          Image image = src.getScaledInstance(newWidth, newHeight, Image.SCALE_DEFAULT);//設定圖檔大小
			  // TYPE_INT_RGB drops any alpha channel from the source.
			  BufferedImage tag = new BufferedImage(newWidth , newHeight , BufferedImage.TYPE_INT_RGB);
			  Graphics2D g = tag.createGraphics();
			  g.drawImage(image, 0, 0, null);
			  pressText(tag,newWidth ,newHeight);
         } catch (IOException e) {
                   System.out.println("Exception e = " + e);
         } catch (MagickException e) {
                   System.out.println("MagickException e = " + e);
         }
    }
    
    //浮水印
    public void pressText(BufferedImage tag, int width, int height){
           try{
    		  Graphics2D g = tag.createGraphics();
    		  g.setColor(Color.black);//字型顏色
    		  // A wider-than-tall canvas uses the 40-point layout; square or tall canvases use the
    		  // 56-point one.
    		  if(width>height){//landscape
	              g.setFont(new Font("標楷體", Font.BOLD, 40));
	              g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1f));//透明度
		           g.drawString(SYSID + "-" +printnum,100,120);//印製浮水印文字+次數
		           //使用者+日期
		           String userlogo = sdate1 + "　示範機關　" + UserId +"　印製";
		           // The x position is measured back from the right edge; with a getLength of 20
		           // the line starts 20*26*2 = 1040 pixels from the edge.
		           g.drawString(userlogo,width-getLength(userlogo)*26*2,height-90);
    		  }else{//portrait
    			  g.setFont(new Font("標楷體", Font.BOLD, 56));
            	 g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1f));//透明度
	             g.drawString(SYSID + "-" +printnum,150,180);//印製浮水印文字+次數
	             //使用者+日期
	             String userlogo = sdate1 + "　示範機關　" + UserId +"　印製";
    			 g.drawString(userlogo,width-getLength(userlogo)*38*2,height-140);
    		  }
	           //logo 圖形
	           String logo = getPath().replace("report", "img") + "wm.png";
	           Image src_biao = ImageIO.read(new File(logo));
	           ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);//彩色圖片灰階
	           ColorConvertOp op = new ColorConvertOp(cs, null);
	           src_biao = op.filter((BufferedImage) src_biao, null);
	           g.setFont(new Font("times new roman", Font.BOLD, 200));
	           g.setColor(Color.gray);
	           g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.40f));//透明度
	           // The print count is drawn twice at 40% opacity, above and below the centre; the
	           // logo follows at 20%, stretched to a fixed 2160x1440 around the centre.
	           g.drawString(printnum,width / 2 -580,height / 2 - 560);//印製浮水印文字
	           g.drawString(printnum,width / 2 -580,height / 2 + 720);//印製浮水印文字
	           g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.20f));//透明度
		       g.drawImage(src_biao, width / 2 - 1080,height / 2 - 690, 2160, 1440, null);//印製logo
		       g.dispose();
		       String newFile = getPath() + FILE_NAME;
		       // Overwrites the scaled file with the stamped JPEG, which is the file the PDF is
		       // built from.
		       ImageIO.write(tag, "JPEG", new File(newFile)); //輸出圖片
		      
		       //回傳pdf
		       String PDFname = FILE_NAME.substring(0,5)+"-"+printnum+".PDF";//pdf名稱
		       new bl10101PDFdown(newFile,PDFname,getPath());
		   }catch(Exception e){
		        e.printStackTrace();
		   }
    }
    
	//字串長度
	public static final int getLength(String text){ 
	    int length = 0; 
	    for( int i = 0; i < text.length(); i++ ){ 
	        if( (text.charAt(i)+"").getBytes().length > 1 ){
	            length += 2;
	        }
	        else{
	            length += 1;
	        }
	    }
	    return length/2;
	}
}
