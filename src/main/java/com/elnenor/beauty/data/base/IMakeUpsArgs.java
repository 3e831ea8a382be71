/*
 * Pairs each makeup interface from the filter data package with a variant that can also be
 * configured; shadow adds setters for its resource, type and id, eyebrow adds one for its colour
 * type, and lip and blusher add nothing.
 */
package com.elnenor.beauty.data.base;

import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;
import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;
import com.elnenor.gl.filter.data.makeup.IMakeUpLip;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

public interface IMakeUpsArgs {

	interface IMakeUpShadowArgs extends IMakeUpShadow {
		void setShadowRes(Object res);

		void setShadowType(int type);

		void setShadowId(int id);
	}


	interface IMakeUpLipArgs extends IMakeUpLip {
	}

	interface IMakeUpEyeBrowArgs extends IMakeUpEyeBrow {
		void setEyeBrowColorType(int type);
	}


	interface IMakeUpBlusherArgs extends IMakeUpBlusher {
	}

}
