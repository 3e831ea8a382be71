/*
 * Styles single Android views for whichever wallet skin WalletTheme.currentType holds, by
 * branching on that static field and setting a background, image, tint or text colour picked for
 * the skin. Each method reads the field when it is called and writes the view once, so
 * WalletTheme.applyWalletType must run before any of them, and views styled earlier keep their
 * look if the type later changes. Many methods leave the view untouched for types they do not
 * list. A null currentType matches none of the comparisons, so the else or fall-through branch
 * decides the result. The is...Theme predicates let callers branch on the skin themselves, and the
 * helpers at the end use isDarkTheme or the shared WalletTheme.color instead of per-type branches.
 */
package com.elnenor.datingwalletlib.frame;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ColorIds;
import app.resources.ResourceIds;

import java.lang.reflect.Field;

/**
 * All members are static and the class keeps no state of its own; its only inputs are
 * WalletTheme.currentType, WalletTheme.color and the ids in ResourceIds and ColorIds.
 */
public class ThemeApplier {
    /**
     * JANE gets its own drawable and CAMHOMME reuses its header colour. Every other type, a null
     * currentType included, gets defaultBackground, and the early returns stop that last line from
     * overwriting the first two.
     */
    public static void styleLinearBackground(LinearLayout target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdS0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ColorIds.camhommeHeaderBackground);
            return;
        }
        target.setBackgroundResource(ColorIds.defaultBackground);
    }

    /**
     * Only JANE differs here; CAMHOMME gets defaultBackground, unlike in styleLinearBackground.
     */
    public static void styleRelativeBackground(RelativeLayout target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdS0);
        } else {
            target.setBackgroundResource(ColorIds.defaultBackground);
        }
    }

    /**
     * TWENTY_ONE and BEAUTY share resIdLowerH with no filter, CAMHOMME and ARTCAMERA add a filter,
     * and JANE and INTERPHOTO use resIdLowerG. A null or unlisted type leaves the view unchanged.
     */
    public static void styleImageIcon(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setImageResource(ResourceIds.resIdLowerH);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setImageResource(ResourceIds.resIdLowerH);
            // This is the same literal WalletTheme.applyWalletType stores as CAMHOMME's color. No
            // branch in this method clears a filter, so a reused view keeps any tint it was given
            // before.
            target.setColorFilter(-14376456);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setImageResource(ResourceIds.resIdLowerH);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setImageResource(ResourceIds.resIdLowerG);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setImageResource(ResourceIds.resIdLowerG);
            target.setColorFilter(-2511527);
        }
    }

    /**
     * ARTCAMERA, BEAUTY, INTERPHOTO and CAMHOMME get the same literal WalletTheme stores as their
     * color, TWENTY_ONE has its own value and JANE gets white. A null type leaves the text colour
     * as it was.
     */
    public static void styleTextColorPrimary(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setTextColor(-7112473);
            return;
        }
        if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setTextColor(-8610817);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setTextColor(-1615480);
            return;
        }
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setTextColor(Color.WHITE);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setTextColor(-2511523);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setTextColor(-14376456);
        }
    }

    /**
     * Matches styleTextColorPrimary branch for branch except TWENTY_ONE, which uses -5137163 here.
     */
    public static void styleTextColorSecondary(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setTextColor(-5137163);
            return;
        }
        if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setTextColor(-8610817);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setTextColor(-1615480);
            return;
        }
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setTextColor(Color.WHITE);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setTextColor(-2511523);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setTextColor(-14376456);
        }
    }

    /**
     * CAMHOMME shares ARTCAMERA's value here instead of its own colour. JANE gets the literal
     * WalletTheme stores as JANE's color rather than the white used by the primary and secondary
     * variants.
     */
    public static void styleTextColorTertiary(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setTextColor(-5137163);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setTextColor(-8610817);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setTextColor(-1615480);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setTextColor(-687986);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setTextColor(-2511523);
        }
    }

    /**
     * Applies one drawable without reading currentType; styleButtonBackground falls back to this
     * same resource for every type but CAMHOMME.
     */
    public static void styleTextBackground(TextView target) {
        target.setBackgroundResource(ResourceIds.resIdLowerR0);
    }

    /**
     * Types are paired, TWENTY_ONE with INTERPHOTO and CAMHOMME with ARTCAMERA, while BEAUTY and
     * JANE each have their own drawable. Any other value, null included, leaves the background
     * alone.
     */
    public static void styleTextViewBackground(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdF);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdE);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdN);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdO);
        }
    }

    /**
     * Each of the six types has its own drawable. styleButtonBackgroundAlt applies the identical
     * mapping to a Button, so the two stay in step only if they are edited together.
     */
    public static void styleTextBackgroundAlt(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdLowerM0);
        } else if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerD0);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerK0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerL0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerJ0);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ResourceIds.resIdLowerC0);
        }
    }

    /**
     * Uses the same pairing as styleTextViewBackground: TWENTY_ONE with INTERPHOTO, CAMHOMME with
     * ARTCAMERA.
     */
    public static void styleViewBackground(View target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdR);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdQ);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdS);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdT);
        }
    }

    /**
     * TWENTY_ONE, ARTCAMERA, BEAUTY and CAMHOMME take ColorIds header colours, while JANE and
     * INTERPHOTO take drawables. A null type leaves the header unchanged.
     */
    public static void styleRelativeHeaderBackground(RelativeLayout target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ColorIds.twentyOneHeaderBackground);
            return;
        }
        if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ColorIds.artCameraHeaderBackground);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ColorIds.beautyHeaderBackground);
            return;
        }
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdR0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerB0);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ColorIds.camhommeHeaderBackground);
        }
    }

    /**
     * Mirrors styleRelativeHeaderBackground for a FrameLayout, except that JANE gets resIdQ0
     * instead of resIdR0.
     */
    public static void styleFrameBackground(FrameLayout target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ColorIds.twentyOneHeaderBackground);
            return;
        }
        if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ColorIds.artCameraHeaderBackground);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ColorIds.beautyHeaderBackground);
            return;
        }
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdQ0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerB0);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ColorIds.camhommeHeaderBackground);
        }
    }

    /**
     * Same pairing as styleTextViewBackground, with unlisted types left untouched.
     */
    public static void styleImageViewBackground(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerN);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerP);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerO);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerQ);
        }
    }

    /**
     * These predicates compare only against currentType, so each returns false while currentType
     * is still null.
     */
    public static boolean isBeautyTheme() {
        return WalletTheme.currentType == WalletType.BEAUTY;
    }

    public static boolean isCamhommeTheme() {
        return WalletTheme.currentType == WalletType.CAMHOMME;
    }

    public static boolean isInterphotoTheme() {
        return WalletTheme.currentType == WalletType.INTERPHOTO;
    }

    public static boolean isJaneTheme() {
        return WalletTheme.currentType == WalletType.JANE;
    }

    /**
     * CAMHOMME and ARTCAMERA share resIdA and each other listed type has its own image. Unlisted
     * types keep whatever image the view already shows.
     */
    public static void styleImageSource(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setImageResource(ResourceIds.resIdLowerY);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setImageResource(ResourceIds.resIdA);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setImageResource(ResourceIds.resIdLowerZ);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setImageResource(ResourceIds.resIdD);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setImageResource(ResourceIds.resIdB);
        }
    }

    /**
     * Same two-way shape as styleRelativeBackground but with resIdU0 for JANE, the drawable
     * styleLinearPlain also uses.
     */
    public static void styleRelativeLayoutAlt(RelativeLayout target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdU0);
        } else {
            target.setBackgroundResource(ColorIds.defaultBackground);
        }
    }

    /**
     * JANE gets its own literal. Every other type, null included, gets -10066330, the same
     * fallback styleTextMutedAlt uses.
     */
    public static void styleTextMuted(TextView target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setTextColor(-6710887);
        } else {
            target.setTextColor(-10066330);
        }
    }

    /**
     * Two-way like styleRelativeBackground, with resIdT0 as the JANE drawable.
     */
    public static void styleLinearLayoutAlt(LinearLayout target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdT0);
        } else {
            target.setBackgroundResource(ColorIds.defaultBackground);
        }
    }

    /**
     * Only CAMHOMME differs. Every other type, null included, gets the drawable
     * styleTextBackground applies unconditionally.
     */
    public static void styleButtonBackground(Button target) {
        if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ResourceIds.resIdLowerQ0);
        } else {
            target.setBackgroundResource(ResourceIds.resIdLowerR0);
        }
    }

    /**
     * Same six-way mapping as styleTextBackgroundAlt, applied to a Button.
     */
    public static void styleButtonBackgroundAlt(Button target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdLowerM0);
        } else if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerD0);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerK0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerL0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerJ0);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ResourceIds.resIdLowerC0);
        }
    }

    /**
     * Differs from styleTextMuted only in the value used for JANE.
     */
    public static void styleTextMutedAlt(TextView target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setTextColor(1090519039);
        } else {
            target.setTextColor(-10066330);
        }
    }

    /**
     * CAMHOMME and ARTCAMERA share resIdLowerH0 and each other listed type has its own drawable. A
     * null type leaves the button's background as it was.
     */
    public static void styleButtonTone(Button target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdLowerF0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerH0);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerG0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerE0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerI0);
        }
    }

    /**
     * TWENTY_ONE returns early with its own drawable, and CAMHOMME and ARTCAMERA share
     * resIdLowerA.
     */
    public static void styleLinearTab(LinearLayout target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdD0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerA);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdC0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdB0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdF0);
        }
    }

    /**
     * Same branch structure as styleLinearTab but with a separate set of drawables, so the two
     * methods can give the same layout two distinct looks.
     */
    public static void styleLinearTabAlt(LinearLayout target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdE0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerB);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdH0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdG0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdI0);
        }
    }

    /**
     * Same mapping as styleRelativeLayoutAlt, applied to a LinearLayout.
     */
    public static void styleLinearPlain(LinearLayout target) {
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdU0);
        } else {
            target.setBackgroundResource(ColorIds.defaultBackground);
        }
    }

    /**
     * TWENTY_ONE uses resIdLowerW0 here and in styleTextBackgroundMuted; the other types differ
     * between the two methods.
     */
    public static void styleTextBackgroundStrong(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdLowerW0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerY0);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerX0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerV0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerZ0);
        }
    }

    /**
     * CAMHOMME and ARTCAMERA share resIdLowerU0, and INTERPHOTO is the only type here given an
     * upper-case id.
     */
    public static void styleTextBackgroundMuted(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdLowerW0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerU0);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerT0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerS0);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdA0);
        }
    }

    /**
     * Same pairing as styleTextViewBackground, with unlisted types left untouched.
     */
    public static void styleImageBackground(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerC);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerE);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerD);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerF);
        }
    }

    /**
     * Same pairing as styleImageBackground, using a separate set of drawables.
     */
    public static void styleImageBackgroundAlt(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setBackgroundResource(ResourceIds.resIdLowerJ);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerL);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerK);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerM);
        }
    }

    /**
     * Writes a drawable id into TextView's private mCursorDrawableRes field. The lookup is made on
     * TextView.class rather than on the target's own class, because getDeclaredField finds only
     * fields declared on that exact class, and EditText inherits this one. setAccessible must run
     * before set, or set throws IllegalAccessException; ARTCAMERA and CAMHOMME share resIdLowerV,
     * and a null type leaves the cursor unchanged.
     */
    public static void styleCursor(EditText target) {
        // The cursor drawable is set through reflection; any failure is ignored.
        try {
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
                declaredField.set(target, ResourceIds.resIdLowerT);
                return;
            }
            if (WalletTheme.currentType == WalletType.ARTCAMERA) {
                declaredField.set(target, ResourceIds.resIdLowerV);
                return;
            }
            if (WalletTheme.currentType == WalletType.BEAUTY) {
                declaredField.set(target, ResourceIds.resIdLowerU);
                return;
            }
            if (WalletTheme.currentType == WalletType.JANE) {
                declaredField.set(target, ResourceIds.resIdLowerX);
            } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
                declaredField.set(target, ResourceIds.resIdLowerW);
            } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
                declaredField.set(target, ResourceIds.resIdLowerV);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The early return covers four types, so only JANE and CAMHOMME reach a setter. A null type
     * passes the first check but matches neither branch after it, so it also leaves the background
     * alone.
     */
    public static void styleTextBackgroundJane(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO
                || WalletTheme.currentType == WalletType.ARTCAMERA || WalletTheme.currentType == WalletType.BEAUTY) {
            return;
        }
        if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerR);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ColorIds.camhommeTextBackground);
        }
    }

    /**
     * ARTCAMERA and CAMHOMME end on the same drawable, resIdLowerP0, through separate branches.
     * The last condition holds only for CAMHOMME, so INTERPHOTO and null change nothing.
     */
    public static void styleTextBackgroundCamera(TextView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setBackgroundResource(ResourceIds.resIdLowerN0);
            return;
        }
        if (WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setBackgroundResource(ResourceIds.resIdLowerP0);
            return;
        }
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerO0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setBackgroundResource(ResourceIds.resIdLowerS);
        } else if (WalletTheme.currentType != WalletType.INTERPHOTO && WalletTheme.currentType == WalletType.CAMHOMME) {
            target.setBackgroundResource(ResourceIds.resIdLowerP0);
        }
    }

    /**
     * CAMHOMME and ARTCAMERA share a tinted image. TWENTY_ONE and INTERPHOTO share resIdX0, but
     * only INTERPHOTO adds a filter; the CAMHOMME filter is the literal WalletTheme stores as
     * CAMHOMME's color.
     */
    public static void styleImageIconTinted(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE) {
            target.setImageResource(ResourceIds.resIdX0);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setImageResource(ResourceIds.resIdZ0);
            target.setColorFilter(-14376456);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setImageResource(ResourceIds.resIdY0);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setImageResource(ResourceIds.resIdLowerA1);
        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setImageResource(ResourceIds.resIdX0);
            target.setColorFilter(-13421773);
        }
    }

    /**
     * Changes the view only for BEAUTY. styleRelativeBeautyOrDefault is the variant that also sets
     * defaultPageBackground for every other type.
     */
    public static void styleRelativeBeauty(RelativeLayout target) {
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerG1);
        }
    }

    public static void styleRelativeBeautyOrDefault(RelativeLayout target) {
        if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setBackgroundResource(ResourceIds.resIdLowerG1);
        } else {
            target.setBackgroundResource(ColorIds.defaultPageBackground);
        }
    }

    /**
     * Same pairing as styleTextViewBackground, with unlisted types left untouched.
     */
    public static void styleImageAccent(ImageView target) {
        if (WalletTheme.currentType == WalletType.TWENTY_ONE || WalletTheme.currentType == WalletType.INTERPHOTO) {
            target.setImageResource(ResourceIds.resIdI);
            return;
        }
        if (WalletTheme.currentType == WalletType.CAMHOMME || WalletTheme.currentType == WalletType.ARTCAMERA) {
            target.setImageResource(ResourceIds.resIdL);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            target.setImageResource(ResourceIds.resIdK);
        } else if (WalletTheme.currentType == WalletType.JANE) {
            target.setImageResource(ResourceIds.resIdM);
        }
    }

    /** INTERPHOTO's dark skin uses the alternate layouts and dark colours. */
    public static boolean isAlternateTheme() {
        return WalletTheme.currentType == WalletType.INTERPHOTO;
    }

    /**
     * isAlternateTheme, isDarkTheme and isSecondaryTheme all test for INTERPHOTO, so they always
     * agree; the tab, loading and cancel helpers below read isDarkTheme.
     */
    public static boolean isDarkTheme() {
        return WalletTheme.currentType == WalletType.INTERPHOTO;
    }

    public static boolean isSecondaryTheme() {
        return WalletTheme.currentType == WalletType.INTERPHOTO;
    }

    /** The men's camera (CAMHOMME) names its own goods in bills. */
    public static boolean isCameraAppTheme() {
        return WalletTheme.currentType == WalletType.CAMHOMME;
    }

    /** JANE's white skin. */
    public static boolean isPlainBackgroundTheme() {
        return WalletTheme.currentType == WalletType.JANE;
    }

    /**
     * True only for TWENTY_ONE, and false while currentType is null.
     */
    public static boolean isProgressBarStyle() {
        return WalletTheme.currentType == WalletType.TWENTY_ONE;
    }

    /**
     * These two-colour helpers choose the first literal for INTERPHOTO, through isDarkTheme, and
     * the second for every other type, null included.
     */
    public static void applySelectedTabText(TextView target) {
        target.setTextColor(isDarkTheme() ? 0xFFFFFFFF : 0xFF333333);
    }

    public static void applyUnselectedTabText(TextView target) {
        target.setTextColor(isDarkTheme() ? 0x80FFFFFF : 0xFF999999);
    }

    /**
     * Uses the same two background literals as applyLoadingBackground.
     */
    public static void applyTabBar(RelativeLayout target) {
        target.setBackgroundColor(isDarkTheme() ? 0xFF1E1E1E : 0xFFFFFFFF);
    }

    /**
     * Uses the shared accent WalletTheme.color. It is 0 until applyWalletType has run, and it
     * keeps its previous value for a type applyWalletType does not list.
     */
    public static void applyTabIndicator(View target) {
        target.setBackgroundColor(WalletTheme.color);
    }

    public static void applyLoadingBackground(RelativeLayout target) {
        target.setBackgroundColor(isDarkTheme() ? 0xFF1E1E1E : 0xFFFFFFFF);
    }

    /**
     * Tints with WalletTheme.color, so the result depends on applyWalletType having run first.
     */
    public static void applyLoadingImage(ImageView target) {
        target.setColorFilter(WalletTheme.color);
    }

    public static void applyPaySwitchFirstImage(ImageView target) {
        target.setColorFilter(WalletTheme.color);
    }

    /**
     * Takes the accent colour directly, unlike styleCancelButton, which picks a fixed literal
     * based on isDarkTheme.
     */
    public static void styleConfirmButton(TextView target) {
        target.setTextColor(WalletTheme.color);
    }

    /**
     * Uses the same literal pair as applyUnselectedTabText.
     */
    public static void styleCancelButton(TextView target) {
        target.setTextColor(isDarkTheme() ? 0x80FFFFFF : 0xFF999999);
    }
}
