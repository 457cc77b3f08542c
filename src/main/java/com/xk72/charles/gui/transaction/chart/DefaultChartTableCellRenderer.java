/*
 * Paints a table cell as a horizontal bar instead of text whenever the cell value is a ChartRow.
 * getTableCellRendererComponent stores the row and the selection state, then paintComponent uses
 * them. The bar is scaled from the row's range to the cell width. Event times become segments
 * painted over the right part of the bar. The row's short label is drawn after the bar's end.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultChartTableCellRenderer extends DefaultTableCellRenderer {
   /**
    * Pixel gap kept around the bar on every side and between the bar and its label.
    */
   private static final int BAR_INSET=3;
   
   private static final int UNSELECTED_INDEX=0, SELECTED_INDEX=1;
   /**
    * The bar uses palette index 0 or 1. Segment i uses 2+2i when unselected and 3+2i when
    * selected, so an eight-colour palette covers three segments.
    */
   private static final int SEGMENT_INDEX_OFFSET=2, SELECTED_SEGMENT_INDEX=3, SEGMENT_INDEX_STEP=2;
   
   /**
    * Unfinished rows use the other palette; each palette alternates an unselected colour with its
    * selected colour.
    */
   private static final Color[] completedColors={
      new Color(61,50,216),    // unselected
      new Color(123,126,241),  // selected
      new Color(57,124,203),   // unselected
      new Color(128,182,228),  // selected
      new Color(52,178,226),   // unselected
      new Color(128,227,251),  // selected
      new Color(50,214,216),   // unselected
      new Color(123,241,232),  // selected
   };
   private static final Color[] inProgressColors={
      new Color(215,58,50),    // unselected
      new Color(240,127,123),  // selected
      new Color(202,57,176),   // unselected
      new Color(227,128,217),  // selected
      new Color(195,52,225),   // unselected
      new Color(224,128,250),  // selected
      new Color(141,50,215),   // unselected
      new Color(183,123,240),  // selected
   };
   private static final Color unselectedTextColor=Color.gray;
   private static final Color selectedTextColor=Color.white;

   /**
    * Width reserved to the right of the bar so the label drawn past the bar's end still fits.
    */
   private static final int defaultRightMargin=35;

   private ChartRow info;
   private boolean selected;
   private int rightMargin;
   /**
    * Reused on every paint to build the label without a new buffer each time.
    */
   private StringBuffer buf=new StringBuffer();

   public DefaultChartTableCellRenderer() {
      this(defaultRightMargin);
   }

   public DefaultChartTableCellRenderer(int rightMargin) {
      this.rightMargin=rightMargin;
   }

   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (info!=null) {
         int[] segments;
         long duration, offset, span;
         double scale;
         int startX, widthX, availableWidth, height;
         Color[] colors=info.open?inProgressColors:completedColors;

         // Example: a 400-pixel cell with insets of 3 and a margin of 35 leaves 359 pixels for the
         // bar.
         availableWidth=getWidth()-(BAR_INSET*2)-rightMargin;
         height=getHeight();
         duration=info.rangeMax-info.rangeMin;
         // Range units per pixel. A range of 0..718 over 359 pixels gives 2.0, so a start value of
         // 100 lands at x 50.
         scale=((double)duration/availableWidth);

         offset=info.startValue-info.rangeMin;
         startX=(int)(offset/scale);

         if (info.eventTimes!=null) {
            segments=new int[info.eventTimes.length];
            for (int i=0;i<segments.length;i++) {
               // Each reached event becomes an x position on the same scale; -1 passes through so
               // the segment is skipped.
               if (info.eventTimes[i]!=-1)
                  segments[i]=(int)((info.eventTimes[i]-info.rangeMin)/scale);
               else
                  segments[i]=-1;
            }
         } else {
            segments=null;
         }

         span=info.endValue-info.startValue;
         widthX=(int)(span/scale);

         g.setColor(selected?colors[SELECTED_INDEX]:colors[UNSELECTED_INDEX]);
         // The +1 lets a bar of zero width still show one pixel.
         g.fillRect(startX+BAR_INSET,BAR_INSET,widthX+1,height-(BAR_INSET*2)+1);

         if (segments!=null) {
            for (int i=0;i<segments.length;i++) {
               if (segments[i]!=-1) {
                  // Segments start at their event position and end where the bar ends. With startX
                  // 50, widthX 200 and a segment at 150, the width is 200+1-100=101, so it ends at
                  // pixel 251 like the bar.
                  g.setColor(selected?colors[SELECTED_SEGMENT_INDEX+(i*SEGMENT_INDEX_STEP)]:colors[SEGMENT_INDEX_OFFSET+(i*SEGMENT_INDEX_STEP)]);
                  g.fillRect(segments[i]+BAR_INSET,BAR_INSET,widthX+1-(segments[i]-startX),height-(BAR_INSET*2)+1);
               }
            }
         }
         
         g.setColor(selected?selectedTextColor:unselectedTextColor);
         String label;
         if ((label=info.getShortLabel())!=null) {
            buf.setLength(0);
            buf.append(label);
            if (info.open)
               buf.append("...");
            // The label starts one inset past the bar's right end, with its baseline one inset
            // above the cell bottom.
            g.drawString(buf.toString(),(startX+BAR_INSET+widthX)+BAR_INSET,height-BAR_INSET);
         }
      }
   }

   public void setFont(Font f) {
      // UI-supplied fonts are shrunk to 80%
      if (f instanceof FontUIResource) {
         // For example, a 13-point UI font becomes round(10.4)=10. Wrapping it again as
         // FontUIResource keeps it marked as UI-supplied.
         super.setFont(new FontUIResource(f.getFamily(),f.getStyle(),(int)Math.round(f.getSize()*0.8)));
      } else {
         // Fonts set explicitly keep their size.
         super.setFont(f);
      }
   }

   public Component getTableCellRendererComponent(JTable jTable, Object o, boolean selected, boolean b1, int row, int column) {
      super.getTableCellRendererComponent(jTable,o,selected,b1,row,column);

      this.selected=selected;

      if (o instanceof ChartRow) {
         // Clearing the text leaves only the painted bar. For any other value, info becomes null
         // and paintComponent draws just the default text.
         setText(null);
         info=(ChartRow)o;
      } else {
         info=null;
      }

      return this;
   }

}
