/*
 * Holds an int metric with either a plain name or a ResourceBundleString array, depending on which
 * constructor built it.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.ResourceBundleString;

public class MetricNameTuple
{
   public String name;
   public int metric;
   public ResourceBundleString rbsName[];

   public MetricNameTuple(String name, int metric)
   {
       this.name = name;
       this.metric = metric;
   }


   public MetricNameTuple(ResourceBundleString rbsName[], int metric)
   {
      this.rbsName = rbsName;
      this.metric = metric;
   }


   /**
    * Returns null for instances built from the array constructor, because name is never set there.
    */
   public String toString()
   {
       return name;
   }


   public ResourceBundleString[] toRbsArray()
   {
       return rbsName;
   }
}
