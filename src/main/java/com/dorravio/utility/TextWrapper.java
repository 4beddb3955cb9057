package com.dorravio.utility;

import android.graphics.Paint;

import java.util.Vector;

public final class TextWrapper
{

  /**
   * Splits text into lines no wider than width pixels, breaking at newlines or at the character
   * that overflows; only a character wider than width makes a wider line, holding it alone.
   */
  static public Vector wrapText(String text, Paint pnt, int width){
	    Vector ret = new Vector();
	    int w = 0;
	    int i = 0;
	    int p = 0;
	    while (i<text.length()){
	      char c = text.charAt(i);
	      float[] wid = new float[1];
	      pnt.getTextWidths(""+c, wid);
	      if (c=='\n'){
	        ret.addElement(text.substring(p, i));
	        p = i+1;
	        w = 0;
	      }
	      else{
	    	w += (int)Math.ceil(wid[0]);
	        // a character wider than the whole line stays alone on its line
	        if (w>width && i>p){
	          ret.addElement(text.substring(p, i));
	          // re-measure this character at the start of the next line
	          p = i--;
	          w = 0;
	        }
	        else if (i==text.length()-1){
	          ret.addElement(text.substring(p, text.length()));
	        }
	      }
	      i++;
	    }
	    return ret;
	  
  }
}
