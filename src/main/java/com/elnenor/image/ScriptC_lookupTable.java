/*
 * Wraps the RenderScript script named lookuptable. Three setters push a table allocation, a
 * 1024-entry int table and a 256-entry float table into script globals 0 to 2, keeping Java copies
 * for their getters. forEach_root checks that both allocations are U8_4-compatible and identically
 * shaped before running kernel slot 0. invoke_createRemapArray runs the script's invokable at
 * index 0.
 */
package com.elnenor.image;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_lookupTable extends ScriptC
{
    private int blueTable[];
    private Allocation tableAllocation;
    private Element allocationElement;
    private Element intElement;
    private Element floatElement;
    private Element pixelElement;
    private float scaleTable[];

    public ScriptC_lookupTable(RenderScript rs)
    {
        // Same resource lookup as ScriptC_Composite, here for the raw resource lookuptable in the
        // application's package.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("lookuptable", "raw", rs.getApplicationContext().getPackageName()));
    }


    public ScriptC_lookupTable(RenderScript renderscript, Resources resources, int i)
    {
        super(renderscript, resources, i);
        allocationElement = Element.ALLOCATION(renderscript);
        intElement = Element.I32(renderscript);
        floatElement = Element.F32(renderscript);
        pixelElement = Element.U8_4(renderscript);
    }


    public synchronized void set_TableAllocation(Allocation allocation)
    {
        setVar(0, allocation);
        tableAllocation = allocation;
    }


    public Allocation get_TableAllocation()
    {
        return tableAllocation;
    }


    public FieldID getFieldID_TableAllocation()
    {
        return createFieldID(0, null);
    }


    public synchronized void set_BlueTab(int ai[])
    {
        // Kept by reference, while the script holds the values as packed at this call.
        blueTable = ai;
        // 1024 ints of 4 bytes each fill the 4096-byte packer exactly, so ai needs at least 1024
        // entries and extras are ignored.
        FieldPacker fieldpacker = new FieldPacker(4096);
        for(int i = 0; i < 1024; i++)
        {
            fieldpacker.addI32(ai[i]);
        }
        // Declares the packed data as a one-dimensional array of 1024 I32 elements.
        int ai1[] = {1024};
        setVar(1, fieldpacker, intElement, ai1);
    }


    public int[] get_BlueTab()
    {
        return blueTable;
    }


    public FieldID getFieldID_BlueTab()
    {
        return createFieldID(1, null);
    }


    public synchronized void set_scaleTab(float af[])
    {
        scaleTable = af;
        // 256 floats fill the 1024 bytes; af needs at least 256 entries, and any beyond that are
        // ignored.
        FieldPacker fieldpacker = new FieldPacker(1024);
        for(int i = 0; i < 256; i++)
        {
            fieldpacker.addF32(af[i]);
        }
        int ai[] = {256};
        setVar(2, fieldpacker, floatElement, ai);
    }


    public float[] get_scaleTab()
    {
        return scaleTable;
    }


    public FieldID getFieldID_scaleTab()
    {
        return createFieldID(2, null);
    }


    public KernelID getKernelID_root()
    {
        return createKernelID(0, 59, null, null);
    }


    public void forEach_root(Allocation allocation, Allocation allocation1)
    {
        forEach_root(allocation, allocation1, null);
    }


    public void forEach_root(Allocation allocation, Allocation allocation1, LaunchOptions launchoptions)
    {
        if(!allocation.getType().getElement().isCompatible(pixelElement))
        {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if(!allocation1.getType().getElement().isCompatible(pixelElement))
        {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type type = allocation.getType();
        Type type1 = allocation1.getType();
        // Any difference in count, x, y or z size, faces or mipmaps throws before the kernel runs.
        if(type.getCount() != type1.getCount() || type.getX() != type1.getX() || type.getY() != type1.getY() || type.getZ() != type1.getZ() || type.hasFaces() != type1.hasFaces() || type.hasMipmaps() != type1.hasMipmaps())
        {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        } else
        {
            forEach(0, allocation, allocation1, null, launchoptions);
            return;
        }
    }

    public void invoke_createRemapArray()
    {
        // Invokable numbering is separate from kernel numbering, so index 0 here is not the root
        // kernel launched by forEach_root.
        invoke(0);
    }
}
