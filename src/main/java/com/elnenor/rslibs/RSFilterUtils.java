/*
 * Runs two RenderScript kernels over a bitmap in place: a blend of a second bitmap onto the base,
 * and a colour remap driven by a table bitmap. Both methods follow the same pattern: return the
 * base bitmap untouched for null or recycled inputs, build allocations and a script, run
 * forEach_root from the base allocation into itself, and copy back into the base. Any failure is
 * caught and printed, every created RenderScript object is destroyed in finally, and the same base
 * instance is always returned.
 */
package com.elnenor.rslibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.elnenor.image.ScriptC_Composite;
import com.elnenor.image.ScriptC_lookupTable;

public class RSFilterUtils {
    /**
     * The caller's baseBmp is modified and returned, not a copy. If an error occurs, it comes back
     * unchanged, or partly unchanged if the failure came after the kernel ran.
     */
    public static Bitmap composite(Context context,Bitmap baseBmp,Bitmap addBmp,final int roundMode,final int alpha){
        if (baseBmp==null||baseBmp.isRecycled()||addBmp==null||addBmp.isRecycled()){
            return baseBmp;
        }
        RenderScript rs=null;
        Allocation baseAlloc=null,addAlloc=null;
        ScriptC_Composite compositeScript=null;
        try{
            rs=RenderScript.create(context);
            baseAlloc=Allocation.createFromBitmap(rs,baseBmp);
            addAlloc=Allocation.createFromBitmap(rs,addBmp);
            compositeScript=new ScriptC_Composite(rs);
            compositeScript.set_mask(addAlloc);
            compositeScript.set_comOp(roundMode);
            // Integer arithmetic truncates. For example, 50 gives 50*255/100 = 127, and 100 gives
            // 255.
            int al=alpha*255/100;//转换到255
            compositeScript.set_alpha(al);
            compositeScript.forEach_root(baseAlloc,baseAlloc);
            baseAlloc.copyTo(baseBmp);
        }catch (Throwable e){
            e.printStackTrace();
        }finally{
            if (baseAlloc!=null) baseAlloc.destroy();
            if (addAlloc!=null) addAlloc.destroy();
            if (compositeScript!=null) compositeScript.destroy();
            if (rs!=null) rs.destroy();
        }
        return baseBmp;
    }

    /**
     * The remap array must be built from the table with invoke_createRemapArray after
     * set_TableAllocation and before forEach_root. Running the kernel earlier would use an unbuilt
     * table.
     */
    public static Bitmap lookupTable(Context context,Bitmap baseBmp,Bitmap lookTableBmp){
        if (baseBmp==null||baseBmp.isRecycled()||lookTableBmp==null||lookTableBmp.isRecycled()){
            return baseBmp;
        }
        RenderScript rs=null;
        Allocation baseAlloc=null,lookTableAlloc=null;
        ScriptC_lookupTable tableScript=null;
        try{
            rs=RenderScript.create(context);
            baseAlloc=Allocation.createFromBitmap(rs,baseBmp);
            lookTableAlloc=Allocation.createFromBitmap(rs,lookTableBmp);
            tableScript=new ScriptC_lookupTable(rs);
            tableScript.set_TableAllocation(lookTableAlloc);
            tableScript.invoke_createRemapArray();
            tableScript.forEach_root(baseAlloc,baseAlloc);
            baseAlloc.copyTo(baseBmp);
        }catch (Throwable e){
            e.printStackTrace();
        }finally{
            if (baseAlloc!=null) baseAlloc.destroy();
            if (lookTableAlloc!=null) lookTableAlloc.destroy();
            if (tableScript!=null) tableScript.destroy();
            if (rs!=null) rs.destroy();
        }
        return baseBmp;
    }
}
