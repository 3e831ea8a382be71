/*
 * Holds the adjustable settings for four makeup effects (eye shadow, lip, blusher and eyebrow),
 * each a MakeUpArgs built on ShapeArgs with a native value range (Area) and a slider range
 * (UIArea). Each subclass constructor sets its resources and both ranges through that class's own
 * init, and every alpha getter returns the strength unchanged. Effects with two variants choose
 * between paired resources or colours by a type index of 0 or 1, matching SlidePosition. Clone
 * makes a copy and attaches resources again, and updateMakeUpsArgs copies the user-chosen state
 * from another instance of the same class.
 */
package com.elnenor.beauty.data.base;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.ValueConverter;
import com.elnenor.camera21.R;

public class MakeUpsArgs {

	/**
	 * Adds signed slider handling for shape types 26, 27 and 28 and declares the type-index
	 * methods each effect fills in.
	 */
	public static abstract class MakeUpArgs extends ShapeArgs<Area, UIArea> {

		/**
		 * Slider side of the two makeup variants: left is type index 0, right is 1.
		 */
		public enum SlidePosition {
			left(0), right(1);

			public final int index;

			SlidePosition(int index) {
				this.index = index;
			}
		}

		public MakeUpArgs(int shapeType, float strength, float size) {
			super(shapeType, strength, size);
			// This init is private, so the empty one here runs first and each subclass then runs
			// its own init from its own constructor, once this constructor has returned.
			init();
		}

		public MakeUpArgs(int shapeType) {
			super(shapeType);
			init();
		}

		private void init() {

		}

		/**
		 * Turns a slider value into a native value with ui2NativeValue over both ranges, then
		 * passes it to ValueConverter.round with 1; if either range fails checkAreaValid the
		 * result is 0 rather than an exception.
		 */
		@Override
		public float getValue4UI(float value) {
			final int shapeType = getShapeType();
			if (shapeType == 26 ||
					shapeType == 28 ||
					shapeType == 27
					) {
				// These shape types accept signed UI values; only the magnitude is converted
				if (value < 0) {
					// For example -3 becomes 3, so both slider sides map onto the same native
					// range; getUI4Value gets the side back from the type index, not from this
					// sign.
					value = value * -1;
				}
				final UIArea uiArea = getUIArea();
				final Area area = getArea();
				if (checkAreaValid(area) && checkAreaValid(uiArea)) {
					final float nativeValue = ui2NativeValue(area.getMin(), area.getMax(),
							uiArea.getMin(), uiArea.getMax(), value);
					return ValueConverter.round(nativeValue, 1);
				} else {
					return 0;
				}
			} else {
				// Other shape types convert the value exactly as given, sign included.
				final UIArea uiArea = getUIArea();
				final Area area = getArea();
				if (checkAreaValid(area) && checkAreaValid(uiArea)) {
					final float nativeValue = ui2NativeValue(area.getMin(), area.getMax(),
							uiArea.getMin(), uiArea.getMax(), value);
					return ValueConverter.round(nativeValue, 1);
				} else {
					return 0;
				}
			}
		}

		/**
		 * Inverse of getValue4UI: maps a native value into the slider range with native2UIValue
		 * and rounds it the same way, giving 0 when either range is invalid.
		 */
		@Override
		public float getUI4Value(float value) {
			final int shapeType = getShapeType();
			if (shapeType == 26 ||
					shapeType == 28 ||
					shapeType == 27
					) {
				final UIArea uiArea = getUIArea();
				final Area area = getArea();
				if (checkAreaValid(area) && checkAreaValid(uiArea)) {
					final float areaMin = area.getMin();
					final float areaMax = area.getMax();
					float uiValue = native2UIValue(uiArea.getMin(), uiArea.getMax(),
							areaMin, areaMax, value);
					// The first type index is shown as a negative UI value
					if (getMakeUpsTypeIndex() <= 0 &&
							uiValue != 0) {
						// Worked case: with type index 0 a slider value of 3 is returned as -3,
						// while index 1 keeps 3; 0 itself is never negated, so it never turns into
						// -0.
						uiValue = uiValue * (-1);
					}
					return ValueConverter.round(uiValue, 1);
				} else {
					return 0;
				}
			} else {
				final UIArea uiArea = getUIArea();
				final Area area = getArea();
				if (checkAreaValid(area) && checkAreaValid(uiArea)) {
					final float areaMin = area.getMin();
					final float areaMax = area.getMax();
					final float round = ValueConverter.round(native2UIValue(uiArea.getMin(), uiArea.getMax(),
							areaMin, areaMax, value), 1);
					return round;
				} else {
					return 0;
				}
			}
		}

		/**
		 * Copies another instance's user-chosen state into this one; each subclass checks the
		 * class with instanceof, so an argument of another class, or null, changes nothing.
		 */
		public abstract void updateMakeUpsArgs(MakeUpArgs args);

		/**
		 * The active variant, 0 or 1, the same numbering as SlidePosition.index.
		 */
		public abstract int getMakeUpsTypeIndex();

		public abstract void setMakeUpsTypeIndex(@IntRange(from = 0, to = 1) int index);

		/**
		 * Null is ignored; otherwise the copy is handed to this instance's cloneArea and
		 * cloneUIArea, and every Clone calls this last, whichever way the copy was made.
		 */
		protected final void CloneArea(MakeUpArgs args) {
			if (args == null) {return;}
			cloneArea(args);
			cloneUIArea(args);
		}
	}

	/**
	 * Eye shadow has a single variant: its type index stays at 0, and its resource is looked up
	 * through BeautyDataFactory by shadow id.
	 */
	public static class MakeUpShadowArgs extends MakeUpArgs implements IMakeUpsArgs.IMakeUpShadowArgs {
		private static final long serialVersionUID = 759921037198030547L;

		public MakeUpShadowArgs(int shapeType) {
			super(shapeType);
			init();
		}

		public MakeUpShadowArgs(int shapeType, float strength, float size) {
			super(shapeType, strength, size);
			init();
		}

		private void init() {
			// Native range 0 to 100 against a slider range of 0 to 10.
			setArea(new Area(getShapeType(), 0f, 100f));
			setUIArea(new UIArea(getShapeType(), 0, 10));
		}

		@Override
		public int getShadowType() {
			return shadowType;
		}

		@Override
		public int getShadowId() {
			return shadowId;
		}

		@Override
		public float getShadowAlpha() {
			// Alpha is the strength itself, with no scaling here.
			return getStrength();
		}

		@Override
		public Object getShadowRes() {
			return shadowRes;
		}

		@Override
		public void setStrength(float strength) {
			super.setStrength(strength);
		}

		@Override
		public void setShadowRes(Object shadowRes) {
			this.shadowRes = shadowRes;
		}

		@Override
		public void setShadowType(int shadowType) {
			this.shadowType = shadowType;
		}

		@Override
		public void setShadowId(int shadowId) {
			this.shadowId = shadowId;
		}

		private Object shadowRes;
		/**
		 * Starts at -1 and changes only through setShadowId, which updateMakeUpsArgs and the
		 * fallback in Clone also call.
		 */
		private int shadowId = -1;
		private int shadowType;

		/**
		 * Tries the shallow super.clone first; if that throws, it builds a new instance from the
		 * shape type and copies id, type, strength and radius. In both branches the resource is
		 * fetched again from BeautyDataFactory by shadow id.
		 */
		@Override
		public MakeUpShadowArgs Clone() {
			MakeUpShadowArgs args = null;
			try {
				args = (MakeUpShadowArgs) super.clone();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (args == null) {
				args = new MakeUpShadowArgs(getShapeType());
				args.setShadowId(getShadowId());
				args.setShadowRes(BeautyDataFactory.getShadowResource(getShadowId()));
				args.setShadowType(getShadowType());
				args.setStrength(getStrength());
				args.setRadius(getRadius());
			} else {
				args.setShadowRes(BeautyDataFactory.getShadowResource(args.getShadowId()));
			}
			CloneArea(args);
			return args;
		}

		@Override
		public void updateMakeUpsArgs(MakeUpArgs makeUpArgs) {
			if (makeUpArgs instanceof MakeUpShadowArgs) {
				this.setStrength(makeUpArgs.getStrength());
				MakeUpShadowArgs shadowArgs = (MakeUpShadowArgs) makeUpArgs;
				this.setShadowId(shadowArgs.getShadowId());
				Object shadowRes = BeautyDataFactory.getShadowResource(shadowArgs.getShadowId());
				this.setShadowRes(shadowRes);
				this.setShadowType(shadowArgs.getShadowType());
			}
		}

		@Override
		public int getMakeUpsTypeIndex() {
			return 0;
		}

		/**
		 * Ignored, because shadow has only the one variant.
		 */
		@Override
		public void setMakeUpsTypeIndex(@IntRange(from = 0, to = 1) int index) {

		}
	}

	/**
	 * Lip chooses between two drawable resources by mLipResType, which also serves as its type
	 * index.
	 */
	public static class MakeUpLipArgs extends MakeUpArgs implements IMakeUpsArgs.IMakeUpLipArgs {
		private static final long serialVersionUID = -1477155038178055219L;
		private Object mLipRes;
		private Object mLipRes2;
		private int mLipColor = -1;
		private int mLipBlendType = 1;
		private int mLipResType;

		public MakeUpLipArgs(int shapeType) {
			super(shapeType);
			init();
		}


		public MakeUpLipArgs(int shapeType, float strength, float size) {
			super(shapeType, strength, size);
			init();
		}

		/**
		 * Builds a new array on each call, with the orange resource at 0 and the pink one at 1.
		 */
		private static Object[] lipRes() {
			return new Object[]{
					R.drawable.ic_makeup_lip_orange_res,
					R.drawable.ic_makeup_lip_pink_res,
			};
		}

		@Override
		public Object getLipRes() {
			// Type 0 gives the first resource; any other value, not only 1, gives the second.
			return mLipResType == 0 ? mLipRes : mLipRes2;
		}

		@Override
		public int getLipColor() {
			return mLipColor;
		}

		@Override
		public float getLipAlpha() {
			return getStrength();
		}

		@Override
		public int getLipBlendType() {
			return mLipBlendType;
		}

		@Override
		public int getLipResType() {
			return mLipResType;
		}

		private void init() {
			setLipRes(lipRes());
			// Native range 0 to 25 against a slider range of 0 to 5.
			setArea(new Area(getShapeType(), 0f, 25f));
			setUIArea(new UIArea(getShapeType(), 0, 5));
		}

		private void setLipRes(@NonNull @Size(2) Object[] objects) {
			// Anything but exactly two entries leaves both resources as they were.
			if (objects == null || objects.length != 2) {
				return;
			}
			mLipRes = objects[0];
			mLipRes2 = objects[1];
		}

		@Override
		public void setMakeUpsTypeIndex(int index) {
			this.mLipResType = index;
		}

		@Override
		public int getMakeUpsTypeIndex() {
			return mLipResType;
		}

		@Override
		public void setStrength(float strength) {
			super.setStrength(strength);
		}

		/**
		 * Tries the shallow super.clone first; on CloneNotSupportedException a new instance copies
		 * type index, strength and radius, its constructor having already set resources and
		 * ranges. The cloned branch sets the resources again from lipRes().
		 */
		@Override
		public MakeUpLipArgs Clone() {
			MakeUpLipArgs args = null;
			try {
				args = (MakeUpLipArgs) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			if (args == null) {
				args = new MakeUpLipArgs(getShapeType());
				args.setMakeUpsTypeIndex(getMakeUpsTypeIndex());
				args.setStrength(getStrength());
				args.setRadius(getRadius());
			} else {
				args.setLipRes(lipRes());
			}
			CloneArea(args);
			return args;
		}

		@Override
		public void updateMakeUpsArgs(MakeUpArgs makeUpArgs) {
			// Only strength and the chosen variant are copied; the resources stay as init set
			// them.
			if (makeUpArgs instanceof MakeUpLipArgs) {
				this.setStrength(makeUpArgs.getStrength());
				this.setMakeUpsTypeIndex(makeUpArgs.getMakeUpsTypeIndex());
			}
		}
	}

	/**
	 * Blusher keeps fixed left and right drawables and chooses between two colours by its type
	 * index.
	 */
	public static class MakeUpBlusherArgs extends MakeUpArgs implements IMakeUpsArgs.IMakeUpBlusherArgs {
		private static final long serialVersionUID = 7204283368153587728L;
		private Object mBlusherLeftRes;
		private Object mBlusherRightRes;
		private int mBlusherColor;
		private int mBlusherColor2;
		private int mBlusherColorType;

		@Override
		public Object getBlusherLeftRes() {
			return mBlusherLeftRes;
		}

		@Override
		public Object getBlusherRightRes() {
			return mBlusherRightRes;
		}

		@Override
		public int getBlusherColor() {
			// Index 0 gives the first colour, and any other value gives the second.
			return mBlusherColorType == 0 ? mBlusherColor : mBlusherColor2;
		}

		@Override
		public float getBlusherAlpha() {
			return getStrength();
		}

		/**
		 * Two packed colour ints: the first is used for type index 0, the second for any other
		 * index.
		 */
		private int[] colors() {
			return new int[]{
					0xF46F62FF, // (244, 111, 098)
					0xE35465FF, // (227, 084, 101)
			};
		}

		private static Object[] blusherRes() {
			return new Object[]{
					R.drawable.ic_makeup_blusher_left_res,
					R.drawable.ic_makeup_blusher_right_res
			};
		}

		public MakeUpBlusherArgs(int type, float strength, float radius) {
			super(type, strength, radius);
			init();
		}

		public MakeUpBlusherArgs(int shapeType) {
			super(shapeType);
			init();
		}

		private void init() {
			setBlusherColor(colors());
			Object[] res = blusherRes();
			setBlusherLeftRes(res[0]);
			setBlusherRightRes(res[1]);
			// Native range 0 to 35 against a slider range of 0 to 5.
			setArea(new Area(getShapeType(), 0, 35));
			setUIArea(new UIArea(getShapeType(), 0, 5));
		}

		private void setBlusherColor(@NonNull @Size(2) int[] blusherColors) {
			if (blusherColors == null || blusherColors.length != 2) {
				return;
			}
			mBlusherColor = blusherColors[0];
			mBlusherColor2 = blusherColors[1];
		}

		private void setBlusherLeftRes(Object res) {
			mBlusherLeftRes = res;
		}

		private void setBlusherRightRes(Object res) {
			mBlusherRightRes = res;
		}

		@Override
		public void setStrength(float strength) {
			super.setStrength(strength);
		}

		@Override
		public void setMakeUpsTypeIndex(int index) {
			this.mBlusherColorType = index;
		}

		@Override
		public int getMakeUpsTypeIndex() {
			return mBlusherColorType;
		}

		/**
		 * Both branches rebuild the colours and the left and right resources from colors() and
		 * blusherRes(); the fallback, used when super.clone throws, also copies type index,
		 * strength and radius.
		 */
		@Override
		public MakeUpBlusherArgs Clone() {
			MakeUpBlusherArgs args = null;
			try {
				args = (MakeUpBlusherArgs) super.clone();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (args == null) {
				args = new MakeUpBlusherArgs(getShapeType());
				args.setMakeUpsTypeIndex(getMakeUpsTypeIndex());
				args.setBlusherColor(colors());
				Object[] res = blusherRes();
				args.setBlusherLeftRes(res[0]);
				args.setBlusherRightRes(res[1]);
				args.setStrength(getStrength());
				args.setRadius(getRadius());
			} else {
				args.setBlusherColor(colors());
				Object[] res = blusherRes();
				args.setBlusherLeftRes(res[0]);
				args.setBlusherRightRes(res[1]);
			}
			CloneArea(args);
			return args;
		}

		@Override
		public void updateMakeUpsArgs(MakeUpArgs makeUpArgs) {
			// Copies strength and type index, leaving colours and resources as init set them.
			if (makeUpArgs instanceof MakeUpBlusherArgs) {
				this.setStrength(makeUpArgs.getStrength());
				this.setMakeUpsTypeIndex(makeUpArgs.getMakeUpsTypeIndex());
			}
		}
	}

	/**
	 * Eyebrow chooses between two drawables by mEyeBrowColorIndex, its type index, and also holds
	 * a colour type whose keys ColorType lists.
	 */
	public static class MakeUpEyeBrowArgs extends MakeUpArgs implements IMakeUpsArgs.IMakeUpEyeBrowArgs {
		private static final long serialVersionUID = -99848360065233573L;
		private Object mEyeBrowRes;
		private Object mEyeBrowColor;
		private Object mEyeBrowColor2;
		private int mEyeBrowColorType;
		private float[] mEyeBrowKeyPoints;
		private int mEyeBrowBlendType = 1;
		private int mEyeBrowColorIndex;

		/**
		 * Eyebrow colour kinds: a plain colour, or a colour lookup table resource.
		 */
		public enum ColorType {
			color(0), table_res(1);

			private final int key;

			ColorType(int key) {
				this.key = key;
			}

			public int key() {
				return key;
			}
		}

		@Override
		public Object getEyeBrowRes() {
			return mEyeBrowRes;
		}

		@Override
		public Object getEyeBrowColor() {
			// Index 0 gives the shallow resource, and any other value gives the deep one.
			return mEyeBrowColorIndex == 0 ? mEyeBrowColor : mEyeBrowColor2;
		}

		@Override
		public int getEyeBrowColorType() {
			return mEyeBrowColorType;
		}

		@Override
		public float getEyeBrowAlpha() {
			return getStrength();
		}

		@Override
		public float[] getEyeBrowKeyPoints() {
			return mEyeBrowKeyPoints;
		}

		public int getEyeBrowBlendType() {
			return mEyeBrowBlendType;
		}

		private static Object[] eyebrowRes() {
			return new Object[]{
					R.drawable.ic_makeup_eye_brow_shallow_res,
					R.drawable.ic_makeup_eye_brow_deep_res,
			};
		}

		/**
		 * Sets colour type 1, the key of ColorType.table_res, and stores the two drawable
		 * resources as the colour values.
		 */
		public void init() {
			setEyeBrowColor(eyebrowRes());
			setEyeBrowColorType(1);
			// Native range 0 to 100 against a slider range of 0 to 5.
			setArea(new Area(getShapeType(), 0f, 100f));
			setUIArea(new UIArea(getShapeType(), 0, 5));
		}

		@Override
		public void setEyeBrowColorType(int eyeBrowColorType) {
			mEyeBrowColorType = eyeBrowColorType;
		}

		@Override
		public void setStrength(float strength) {
			super.setStrength(strength);
		}

		@Override
		public void setMakeUpsTypeIndex(int index) {
			mEyeBrowColorIndex = index;
		}

		@Override
		public int getMakeUpsTypeIndex() {
			return mEyeBrowColorIndex;
		}

		public MakeUpEyeBrowArgs(int shapeType, float strength, float size) {
			super(shapeType, strength, size);
			init();
		}

		public MakeUpEyeBrowArgs(int shapeType) {
			super(shapeType);
			init();
		}


		private void setEyeBrowColor(@NonNull @Size(2) Object[] objects) {
			if (objects == null || objects.length != 2) {
				return;
			}
			mEyeBrowColor = objects[0];
			mEyeBrowColor2 = objects[1];
		}

		/**
		 * If super.clone throws, the fallback copies type index, colour type, strength and radius;
		 * the cloned branch sets both colour resources again from eyebrowRes().
		 */
		@Override
		public MakeUpEyeBrowArgs Clone() {
			MakeUpEyeBrowArgs args = null;
			try {
				args = (MakeUpEyeBrowArgs) super.clone();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (args == null) {
				args = new MakeUpEyeBrowArgs(getShapeType());
				args.setMakeUpsTypeIndex(getMakeUpsTypeIndex());
				args.setEyeBrowColorType(getEyeBrowColorType());
				args.setStrength(getStrength());
				args.setRadius(getRadius());
			} else {
				args.setEyeBrowColor(eyebrowRes());
			}
			CloneArea(args);
			return args;
		}

		@Override
		public void updateMakeUpsArgs(MakeUpArgs makeUpArgs) {
			// Unlike lip and blusher, the colour type is copied as well as strength and type
			// index.
			if (makeUpArgs instanceof MakeUpEyeBrowArgs) {
				this.setStrength(makeUpArgs.getStrength());
				this.setMakeUpsTypeIndex(makeUpArgs.getMakeUpsTypeIndex());
				this.setEyeBrowColorType(((MakeUpEyeBrowArgs) makeUpArgs).getEyeBrowColorType());
			}
		}
	}

}
