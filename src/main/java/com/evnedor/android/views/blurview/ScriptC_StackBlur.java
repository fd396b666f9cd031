/*
 * Java binding for a RenderScript script loaded from the raw resource named "stackblur". Setters
 * pack values with a FieldPacker and push them into script global slots 0 to 5 by index. bind_
 * methods attach Allocations to pointer slots. forEach_ methods launch kernels 1 to 3 after
 * checking the allocation element type. Each setter or bind also keeps a Java-side copy, which the
 * getters return without reading back from the script. Callers therefore set the size and radius
 * structs, bind bitmap, rgb and dv, and only then launch initializeDv, blurHorizontal and
 * blurVertical.
 */
package com.evnedor.android.views.blurview;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_StackBlur extends ScriptC {
   private static final String RESOURCE_NAME = "stackblur";
   /**
    * Slot indices of the script globals and kernels; the methods below use the same numbers as
    * literals, so any change must be made in both places.
    */
   private static final int VAR_IDX_SIZE_STRUCT = 0;
   private static final int VAR_IDX_RADIUS_STRUCT = 1;
   private static final int VAR_IDX_BITMAP = 2;
   private static final int VAR_IDX_RGB = 3;
   private static final int VAR_IDX_DV = 4;
   private static final int VAR_IDX_INITIALIZE_DV_DIVSUM = 5;
   private static final int FOR_EACH_IDX_INITIALIZE_DV = 1;
   private static final int FOR_EACH_IDX_BLUR_HORIZONTAL = 2;
   private static final int FOR_EACH_IDX_BLUR_VERTICAL = 3;
   /**
    * Element types built once in the constructor and reused by the type checks and struct setters.
    */
   private Element u8Element;
   private Element u8x4Element;
   private Element i32Element;
   private Element sizeStructElement;
   private Element radiusStructElement;
   private ScriptField_SizeStruct.Item sizeStruct;
   private FieldPacker fieldPackerSizeStruct;
   private ScriptField_RadiusStruct.Item radiusStruct;
   private FieldPacker fieldPackerRadiusStruct;
   private Allocation bitmap;
   private Allocation rgb;
   private Allocation dv;
   private int initializeDvDivsum;
   private FieldPacker fieldPackerI32;

   public ScriptC_StackBlur(RenderScript rs) {
      // Resolves the script's raw resource id by name in the application package; getIdentifier
      // returns 0 if no such resource exists.
      this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("stackblur", "raw", rs.getApplicationContext().getPackageName()));
   }

   public ScriptC_StackBlur(RenderScript rs, Resources resources, int id) {
      super(rs, resources, id);
      this.sizeStructElement = ScriptField_SizeStruct.createElement(rs);
      this.radiusStructElement = ScriptField_RadiusStruct.createElement(rs);
      this.i32Element = Element.I32(rs);
      this.u8Element = Element.U8(rs);
      this.u8x4Element = Element.U8_4(rs);
   }

   public synchronized void set_sizeStruct(ScriptField_SizeStruct.Item item) {
      this.sizeStruct = item;
      // Eight bytes hold the two 32-bit ints width and height, in the order the struct layout
      // expects.
      FieldPacker packer = new FieldPacker(8);
      packer.addI32(item.width);
      packer.addI32(item.height);
      // A one-element dimension array marks the global as a single struct, not an array of
      // structs.
      byte dimensionCount = 1;
      int[] dimensions = new int[dimensionCount];
      dimensions[0] = 1;
      // Pushes the packed bytes into slot 0; the cached item is what get_sizeStruct returns.
      this.setVar(0, packer, this.sizeStructElement, dimensions);
   }

   public ScriptField_SizeStruct.Item get_sizeStruct() {
      return this.sizeStruct;
   }

   public FieldID getFieldID_sizeStruct() {
      return this.createFieldID(0, (Element)null);
   }

   public synchronized void set_radiusStruct(ScriptField_RadiusStruct.Item item) {
      this.radiusStruct = item;
      // Twelve bytes hold the three 32-bit ints radius, div and divsum, packed in that order into
      // slot 1.
      FieldPacker packer = new FieldPacker(12);
      packer.addI32(item.radius);
      packer.addI32(item.div);
      packer.addI32(item.divsum);
      byte dimensionCount = 1;
      int[] dimensions = new int[dimensionCount];
      dimensions[0] = 1;
      this.setVar(1, packer, this.radiusStructElement, dimensions);
   }

   public ScriptField_RadiusStruct.Item get_radiusStruct() {
      return this.radiusStruct;
   }

   public FieldID getFieldID_radiusStruct() {
      return this.createFieldID(1, (Element)null);
   }

   public void bind_bitmap(Allocation allocation) {
      this.bitmap = allocation;
      // Both branches pass the allocation through, so binding null detaches slot 2 while the
      // cached field also becomes null.
      if(allocation == null) {
         this.bindAllocation((Allocation)null, 2);
      } else {
         this.bindAllocation(allocation, 2);
      }

   }

   public Allocation get_bitmap() {
      return this.bitmap;
   }

   public void bind_rgb(Allocation allocation) {
      this.rgb = allocation;
      if(allocation == null) {
         this.bindAllocation((Allocation)null, 3);
      } else {
         this.bindAllocation(allocation, 3);
      }

   }

   public Allocation get_rgb() {
      return this.rgb;
   }

   public void bind_dv(Allocation allocation) {
      this.dv = allocation;
      if(allocation == null) {
         this.bindAllocation((Allocation)null, 4);
      } else {
         this.bindAllocation(allocation, 4);
      }

   }

   public Allocation get_dv() {
      return this.dv;
   }

   public synchronized void set_initializeDv_divsum(int value) {
      // The value is written to script slot 5 first, then cached for the getter.
      this.setVar(5, value);
      this.initializeDvDivsum = value;
   }

   public int get_initializeDv_divsum() {
      return this.initializeDvDivsum;
   }

   public FieldID getFieldID_initializeDv_divsum() {
      return this.createFieldID(5, (Element)null);
   }

   public KernelID getKernelID_initializeDv() {
      return this.createKernelID(1, 14, (Element)null, (Element)null);
   }

   public void forEach_initializeDv(Allocation aout) {
      this.forEach_initializeDv(aout, (Script.LaunchOptions)null);
   }

   public void forEach_initializeDv(Allocation aout, Script.LaunchOptions options) {
      // The output allocation must hold unsigned 8-bit elements; any other type throws before
      // launch.
      if(!aout.getType().getElement().isCompatible(this.u8Element)) {
         throw new RSRuntimeException("Type mismatch with U8!");
      } else {
         Allocation noInput = null;
         // Kernel 1 runs with no input allocation and writes into aout.
         this.forEach(1, noInput, aout, (FieldPacker)null, options);
      }
   }

   public KernelID getKernelID_blurHorizontal() {
      return this.createKernelID(2, 29, (Element)null, (Element)null);
   }

   public void forEach_blurHorizontal(Allocation ain) {
      this.forEach_blurHorizontal(ain, (Script.LaunchOptions)null);
   }

   public void forEach_blurHorizontal(Allocation ain, Script.LaunchOptions options) {
      // The input must hold four-channel 8-bit pixels; the kernel is launched over it with no
      // output allocation.
      if(!ain.getType().getElement().isCompatible(this.u8x4Element)) {
         throw new RSRuntimeException("Type mismatch with U8_4!");
      } else {
         Allocation noOutput = null;
         this.forEach(2, ain, noOutput, (FieldPacker)null, options);
      }
   }

   public KernelID getKernelID_blurVertical() {
      return this.createKernelID(3, 29, (Element)null, (Element)null);
   }

   public void forEach_blurVertical(Allocation ain) {
      this.forEach_blurVertical(ain, (Script.LaunchOptions)null);
   }

   public void forEach_blurVertical(Allocation ain, Script.LaunchOptions options) {
      // Same U8_4 check as blurHorizontal; kernel 3 runs over ain with no output allocation.
      if(!ain.getType().getElement().isCompatible(this.u8x4Element)) {
         throw new RSRuntimeException("Type mismatch with U8_4!");
      } else {
         Allocation noOutput = null;
         this.forEach(3, ain, noOutput, (FieldPacker)null, options);
      }
   }
}
