/*
 * Collects settings into four separate config builders. On create(), each builder is turned into a
 * config, all four are attached to one entry under the default config tag, and the entry is
 * registered. The setters change the builders in place and return this for chaining. Every setting
 * must therefore be made before create(), which reads the builders only once.
 */
package c.f.a.h;

import android.content.Context;

import c.f.a.g.c_2;
import c.f.a.g.d_2;
import c.f.a.g.e;
import c.f.a.g.f;
import c.f.a.g.h;

public class b_2 {
    Context f_3;
    c.f.a.g.a.b_2 b;
    c.f.a.g.a.b_2 a;
    c.f.a.g.a.b_2 c_4;
    c.f.a.g.a.b_2 d;
    String g;
    c_2 e_3;

    public b_2(Context analyticsContext) {
        f_3 = analyticsContext;
        a = new c.f.a.g.a.b_2();
        b = new c.f.a.g.a.b_2();
        c_4 = new c.f.a.g.a.b_2();
        d = new c.f.a.g.a.b_2();
    }

    public void create() {
        // A null context aborts with a logged error before any builder is read or anything is
        // registered.
        if (f_3 == null) {
            c.f.a.e.b_2.j("HianalyticsSDK", "analyticsConf create(): context is null,create failed!");
            return;
        }
        c.f.a.e.b_2.d("HianalyticsSDK", "Builder.create() is execute.");
        // Going by the local names, field a fills the session slot, b the event slot, c_4 the
        // crash slot and d the diagnosis slot; on the entry these go through c, f, d and g in that
        // pairing.
        c.f.a.g.a sessionConf = a.p();
        c.f.a.g.a eventConf = b.p();
        c.f.a.g.a crashConf = c_4.p();
        c.f.a.g.a diagnosisConf = d.p();
        h hiAnalyticsConfigEntry = new h("_default_config_tag");
        hiAnalyticsConfigEntry.f(eventConf);
        hiAnalyticsConfigEntry.c(sessionConf);
        hiAnalyticsConfigEntry.d(crashConf);
        hiAnalyticsConfigEntry.g(diagnosisConf);
        // The context is passed on before the entry is stored under the tag, and the final call
        // comes only after both the entry and the d_2.c value are in place.
        e.e().c(f_3);
        f.a().b(f_3);
        e.e().b("_default_config_tag", hiAnalyticsConfigEntry);
        d_2.c(g);
        e.e().d(f_3, e_3);
    }

    @Deprecated
    public b_2 setEnableSN(boolean isReportSN) {
        c.f.a.e.b_2.d("HianalyticsSDK", "Builder.setEnableSN(boolean isReportSN) is execute.");
        a.s(isReportSN);
        b.s(isReportSN);
        c_4.s(isReportSN);
        d.s(isReportSN);
        return this;
    }

    @Deprecated
    public b_2 setEnableImei(boolean isReportAndroidImei) {
        c.f.a.e.b_2.d("HianalyticsSDK", "Builder.setEnableImei(boolean isReportAndroidImei) is execute.");
        b.r(isReportAndroidImei);
        a.r(isReportAndroidImei);
        c_4.r(isReportAndroidImei);
        d.r(isReportAndroidImei);
        return this;
    }

    @Deprecated
    public b_2 setEnableUDID(boolean isReportUDID) {
        c.f.a.e.b_2.d("HianalyticsSDK", "Builder.setEnableUDID(boolean isReportUDID) is execute.");
        a.t(isReportUDID);
        b.t(isReportUDID);
        c_4.t(isReportUDID);
        d.t(isReportUDID);
        return this;
    }

    public b_2 setCollectURL(int type, String collectURL) {
        c.f.a.e.b_2.d("HianalyticsSDK", "Builder.setCollectURL(int type,String collectURL) is execute.TYPE : " + type);
        c.f.a.g.a.b_2 setBuilder = null;
        // Type 0 selects b, 1 selects a and 3 selects c_4; any other value, including 2, is logged
        // and ignored, so d never gets a URL here. For example, type 3 stores the URL on c_4 only.
        if (type != 0) {
            if (type != 1) {
                if (type != 3) {
                    c.f.a.e.b_2.g("HianalyticsSDK", "Builder.setCollectURL(int type,String collectURL): invalid type!");
                    return this;
                } else {
                    setBuilder = c_4;
                }
            } else {
                setBuilder = a;
            }
        } else {
            setBuilder = b;
        }
        setBuilder.q(collectURL);
        return this;
    }
}
