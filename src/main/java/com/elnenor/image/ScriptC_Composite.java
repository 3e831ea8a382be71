/*
 * Wraps the RenderScript compute script named composite, with setters for its four globals and a
 * checked launch of its root kernel. Each setter writes its value into the script by slot number
 * through setVar and keeps a Java-side copy, which the matching getter returns; no getter reads
 * back from the script. forEach_root rejects allocations that are not U8_4-compatible or that
 * differ in size or shape, then runs kernel slot 0 over them.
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

public class ScriptC_Composite extends ScriptC
{
    private Allocation maskAllocation;
    private Element allocationElement;
    private int alpha;
    private int compOp;
    private float rgbTransfer[];
    private Element intElement;
    private Element floatElement;
    private Element pixelElement;

    public ScriptC_Composite(RenderScript rs)
    {
        // Resolves the raw resource named composite in the application's own package;
        // getIdentifier returns 0 when no such resource exists.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("composite", "raw", rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_Composite(RenderScript rs, Resources resources, int i)
    {
        super(rs, resources, i);
        allocationElement = Element.ALLOCATION(rs);
        intElement = Element.I32(rs);
        floatElement = Element.F32(rs);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void set_mask(Allocation allocation)
    {
        // Slot numbers 0 to 3 must match the order of the script's globals, and the FieldID
        // getters use the same numbers.
        setVar(0, allocation);
        maskAllocation = allocation;
    }

    public Allocation get_mask()
    {
        return maskAllocation;
    }

    public FieldID getFieldID_mask()
    {
        return createFieldID(0, null);
    }

    public synchronized void set_alpha(int i)
    {
        setVar(1, i);
        alpha = i;
    }

    public int get_alpha()
    {
        return alpha;
    }

    public FieldID getFieldID_alpha()
    {
        return createFieldID(1, null);
    }

    public synchronized void set_comOp(int i)
    {
        setVar(2, i);
        compOp = i;
    }

    public int get_comOp()
    {
        return compOp;
    }

    public FieldID getFieldID_comOp()
    {
        return createFieldID(2, null);
    }

    public synchronized void set_rgbTransfer(float af[])
    {
        // The array is kept by reference, so later changes to af show in get_rgbTransfer but reach
        // the script only when this setter runs again.
        rgbTransfer = af;
        // 256 floats of 4 bytes each fill the 1024-byte packer exactly; af needs at least 256
        // entries, and any beyond that are ignored.
        FieldPacker fieldpacker = new FieldPacker(1024);
        for(int i = 0; i < 256; i++)
        {
            fieldpacker.addF32(af[i]);
        }

        // Tells setVar the packed data is a one-dimensional array of 256 F32 elements.
        int ai[] = {
                256
        };
        setVar(3, fieldpacker, floatElement, ai);
    }

    public float[] get_rgbTransfer()
    {
        return rgbTransfer;
    }

    public FieldID getFieldID_rgbTransfer()
    {
        return createFieldID(3, null);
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
        // Both allocations must agree in element count, x, y and z size, faces and mipmaps before
        // the kernel is launched.
        if(type.getCount() != type1.getCount() || type.getX() != type1.getX() || type.getY() != type1.getY() || type.getZ() != type1.getZ() || type.hasFaces() != type1.hasFaces() || type.hasMipmaps() != type1.hasMipmaps())
        {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        } else
        {
            forEach(0, allocation, allocation1, null, launchoptions);
            return;
        }
    }
}
