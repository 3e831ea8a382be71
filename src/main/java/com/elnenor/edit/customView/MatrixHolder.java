package com.elnenor.edit.customView;

import android.graphics.Matrix;

/**
 * Matrices of one layer of {@link PreviewViewV2}: the base placement, the user's offset and the
 * product drawn on screen.
 */
class MatrixHolder
{
	final Matrix baseMatrix = new Matrix();
	final Matrix offsetMatrix = new Matrix();
	final Matrix resultMatrix = new Matrix();
}
