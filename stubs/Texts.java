package unnamed;

import android.content.res.Resources;

// Stand-ins for Compose's text, image and theme pieces. Colours are packed as Compose packs sRGB
// colours: the ARGB int in the high 32 bits.

final class Texts {
    /** Emits a text node; fontWeight sits in the text-align slot (3 is centre). */
    static void text(String text, Transform modifier, long color, long fontSize, long letterSpacing, FontWeight fontWeight, long lineHeight, int overflow, boolean softWrap, int maxLines,
                     int minLines, Object onTextLayout, TextStyle style, Composer composer, int changed, int changed1, int defaultMask) {
        composer.leaf(new Leaf("text", text, null, null), modifier == null ? ModifierCompanion.INSTANCE : modifier);
    }

    /** A text with every styling argument at its default. */
    static void text(String text, Composer composer) {
        text(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
    }
}

final class Labels {
    /** A page heading in the title style; bit 1 of the mask leaves the modifier at its default. */
    static void sectionLabel(String text, Transform modifier, Composer composer, int changed, int defaultMask) {
        TextStyle title = ((Typography) composer.consume(TypographyLocals.localTypography)).title;
        long tone = ((AppState) composer.consume(ColorLocals.localColors)).tone;
        Texts.text(text, (defaultMask & 2) != 0 ? Sizing.fillMaxWidthModifier : modifier, tone, 0L, 0L, new FontWeight(3), 0L, 0, false, 0, 0, null, title, composer, changed, 0, 65016);
    }
}

final class TextStyle {
    final long fontSize;
    final boolean bold;

    TextStyle(long fontSize, boolean bold) {
        this.fontSize = fontSize;
        this.bold = bold;
    }
}

final class Typography {
    final TextStyle body = new TextStyle(TextUnits.sp(14), false);
    final TextStyle title = new TextStyle(TextUnits.sp(18), true);
}

final class TypographyLocals {
    static final ProvidableLocal localTypography = new ProvidableLocal(Typography::new);
}

final class TextUnits {
    static long sp(int value) {
        return (1L << 32) | (Float.floatToRawIntBits(value) & 0xFFFFFFFFL);
    }
}

/** Text alignment, in the slot the compiled code passes it in: 3 is centre. */
final class FontWeight {
    final int value;

    FontWeight(int value) {
        this.value = value;
    }
}

final class Colors {
    static long argb(int argb) {
        return ((long) argb) << 32;
    }

    static String hex(long color) {
        return String.format("#%08X", (int) (color >>> 32));
    }
}

final class ColorUtils {
    static long copyAlpha(float alpha, long color) {
        int argb = (int) (color >>> 32);
        return Colors.argb((Math.round(alpha * 255) << 24) | (argb & 0xFFFFFF));
    }
}

/** The app's colour scheme: a pure black page with an electric blue tone. */
final class AppState {
    final long primaryColor = Colors.argb(0xFF1C1C22);
    final long titleColor = Colors.argb(0xFF5AA9FF);
    final long bodyTextColor = Colors.argb(0xFFB8B8C0);
    final long textColor = Colors.argb(0xFFFFFFFF);
    final long tone = Colors.argb(0xFF2E8BFF);
    final long background = Colors.argb(0xFF000000);
}

final class ColorLocals {
    static final ProvidableLocal localColors = new ProvidableLocal(AppState::new);
}

final class ColorHolder {
    final long color;

    ColorHolder(long color) {
        this.color = color;
    }
}

final class ColorHolderLocals {
    static final ProvidableLocal local = new ProvidableLocal(() -> new ColorHolder(Colors.argb(0xFF000000)));
}

final class ShapeLocals {
    static final ProvidableLocal localShapes = new ProvidableLocal(ShapeSet::new);
}

/** An image from the app's resources, named by its resource entry. */
final class Painter {
    final int id;
    final String name;

    Painter(int id, String name) {
        this.id = id;
        this.name = name;
    }
}

final class PainterResources {
    static Painter painterResource(int id, Composer composer) throws Resources.NotFoundException {
        Resources resources = composer.context.getResources();
        resources.getDrawable(id, null);
        return new Painter(id, resources.getResourceEntryName(id));
    }
}
