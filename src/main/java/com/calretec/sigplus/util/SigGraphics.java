/*
 * Draws signature lines and text onto an AWT Graphics. It uses Graphics2D for transforms, pen
 * width and text when that class can be loaded and g is non-null. Otherwise it keeps its own 3x3
 * affine matrix. In that fallback path, scale, translate and rotate each compose into the matrix,
 * and drawLine maps both end points through transformX and transformY before calling the plain
 * Graphics.drawLine. Transform calls must come before the lines they should affect, and text and
 * pen width only take effect on the Graphics2D path.
 */
package com.calretec.sigplus.util;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class SigGraphics
{
   /**
    * The target surface, cast to Graphics2D whenever jdk12 is true.
    */
   Graphics g;

   /**
    * A null g sets jdk12 to false, so later calls take the matrix path instead of casting g.
    */
   public SigGraphics(Graphics g)
   {
      this.g = g; 
      
      // determine if we are running under JDK1.1 or JDK1.2
      if(g == null)
         jdk12 = false;
      else
      {
         // Graphics2D is missing before JDK1.2; fall back to our own
         // transform handling in that case.
         jdk12 = true;
         try
         {
            Class.forName("java.awt.Graphics2D");
         } catch(ClassNotFoundException e)
         {
            jdk12 = false;
         }
      }
      
   }

   /**
    * Set once in the constructor and never changed, so it picks the path for every later call.
    */
   boolean jdk12;
   
   /**
    * Starts as the identity, so points pass through unchanged until a transform call is made; it
    * is read only when jdk12 is false.
    */
   private double[][] transform =
   {
      { 1.0 , 0.0 , 0.0 },
      { 0.0 , 1.0 , 0.0 },
      { 0.0 , 0.0 , 1.0 }
   };
   
   /**
    * Post-multiplies (transform = transform x m), so the newest operation acts on a point first,
    * as Graphics2D concatenation does; after translate(10,0) then scale(2,2), point (1,1) scales
    * to (2,2) and then shifts to (12,2).
    */
   private void applyTransform(double[][] m)
   {
      int i,j,k;
      double a;
      // A separate result array is needed because transform is still being read while t is filled.
      double[][] t = new double[3][3];

      // update our current transform      
      for(i=0; i<3; i++)
         for(j=0; j<3; j++)
         {
         a = 0.0;
         for(k=0; k<3; k++)
            a += transform[i][k] * m[k][j];
         t[i][j] = a;
         }
      transform = t;
   }
   
   /**
    * Applies the first matrix row to (x, y, 1); the int cast truncates toward zero, so 12.7 gives
    * 12 and -0.5 gives 0.
    */
   public int transformX(double x, double y)
   {
      double a = transform[0][0] * x + 
         transform[0][1] * y + 
         transform[0][2];
      return((int) a);
   }
   
   /**
    * Uses the second row; the third row stays 0 0 1 and is never needed.
    */
   public int transformY(double x, double y)
   {
      double a = transform[1][0] * x + 
         transform[1][1] * y + 
         transform[1][2];
      return((int) a);
   }
   
   public void scale(double x, double y)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         g2.scale(x, y);   
      } else
      {
         // apply transform
         double[][] scale =
         {
            { x , 0.0 , 0.0 },
            { 0.0 , y , 0.0 },
            { 0.0 , 0.0 , 1.0 }
         };

         applyTransform(scale);          
      }
   }
   
   public void translate(double x, double y)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         g2.translate(x, y);   
      } else
      {
         // apply transform
         double[][] translate =
         {
            { 1.0 , 0.0 , x },
            { 0.0 , 1.0 , y },
            { 0.0 , 0.0 , 1.0 }
         };

         applyTransform(translate);          
      }
   }
   
   /**
    * theta is in radians, and the matrix turns the positive x axis toward the positive y axis, as
    * Graphics2D.rotate does.
    */
   public void rotate(double theta)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         g2.rotate(theta);   
      } else
      {
         // apply transform
         double ss = Math.sin(theta);
         double cs = Math.cos(theta);
         double[][] rotate =
         {
            { cs , -ss , 0.0 },
            { ss , cs , 0.0 },
            { 0.0 , 0.0 , 1.0 }
         };

         applyTransform(rotate);          
      }
   }
   
   /**
    * Without Graphics2D there is no stroke support, so the call has no effect.
    */
   public void setPenWidth(float w)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         g2.setStroke(new BasicStroke(w));         
      } 
   }

   public void drawLine(double x1, double y1, double x2, double y2)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         // Line2D.Double keeps fractional end points, and Graphics2D applies its own transform and
         // stroke.
         g2.draw(new Line2D.Double(x1, y1, x2, y2));         
      } else
      {
         int xa, ya, xb, yb;
         
         xa = transformX(x1, y1);
         ya = transformY(x1, y1);
      
         xb = transformX(x2, y2);
         yb = transformY(x2, y2);
      
         g.drawLine(xa, ya, xb, yb);
      }
   }
   
   /**
    * Draws sd.timeStamp near the lower-left corner; size, x or y left at 0 fall back to a share of
    * the drawing size, so with drawXSize 400 and drawYSize 200 the defaults are size 15, x 20 and
    * baseline y 190.
    */
   void drawTimeStamp(SigDataType sd, SigDrawParameters sdp)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         // Identity transform, no antialiasing and no fractional metrics for laying out the text.
         FontRenderContext frc = new FontRenderContext(null, 
                                                   false, 
                                                   false); 
         if(!sdp.drawTimeStamp)
            return;
      
         if((sd.timeStamp == null) || (sd.timeStamp.length() == 0))
            return;
         
         int size = sdp.drawTimeStampSize;
         // Multiplying before dividing keeps integer division from truncating the share early.
         if(sdp.drawTimeStampSize == 0)
            size = 75 * sdp.drawYSize / 1000;
         Font ts = new Font("Dialog", Font.PLAIN, size);
         TextLayout tl = new TextLayout(sd.timeStamp, ts, frc);
      
         int x = sdp.drawTimeStampX;
         if(x == 0)
            x = 50 * sdp.drawXSize / 1000;
      
         int y = sdp.drawTimeStampY;
         if(y == 0)
            y = sdp.drawYSize - 50 * sdp.drawYSize / 1000;
     
         tl.draw(g2, x, y);
      }
   }
   
   /**
    * Same rules as drawTimeStamp, but right-aligned: the default x subtracts the text's bounds
    * width from the right margin, so 400 wide with a 60-pixel annotation gives 400 - 20 - 60 =
    * 320.
    */
   void drawAnnotation(SigDataType sd, SigDrawParameters sdp)
   {
      if(jdk12)
      {
         Graphics2D g2 = (Graphics2D) g;
         FontRenderContext frc = new FontRenderContext(null, 
                                                   false, 
                                                   false); 
         if(!sdp.drawAnnotation)
            return;
      
         if((sd.annotation == null) || (sd.annotation.length() == 0))
            return;
           
         int size = sdp.drawAnnotationSize;
         if(sdp.drawAnnotationSize == 0)
            size = 75 * sdp.drawYSize / 1000;
         
         Font an = new Font("Dialog", Font.PLAIN, size);
         TextLayout al = new TextLayout(sd.annotation, an, frc);
      
         int x = sdp.drawAnnotationX;
         if(x == 0)
         {
            // The width is only known once the TextLayout has laid out the text in this font.
            Rectangle2D bounds = al.getBounds();
            x = sdp.drawXSize - 50 * sdp.drawXSize / 1000 - (int) bounds.getWidth();
         }
         
         int y = sdp.drawAnnotationY;
         if(y == 0)
            y = sdp.drawYSize - 50 * sdp.drawYSize / 1000;
     
         al.draw(g2, x, y);
      }
   }
   
}
