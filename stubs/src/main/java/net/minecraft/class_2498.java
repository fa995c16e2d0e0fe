// Stand-in for Minecraft 1.21.1's BlockSoundGroup (intermediary class_2498): the named groups blocks can use.
package net.minecraft;

public final class class_2498 {

    public static final class_2498 field_11544 = new class_2498("stone");
    public static final class_2498 field_11547 = new class_2498("wood");
    public static final class_2498 field_11529 = new class_2498("gravel");
    public static final class_2498 field_11535 = new class_2498("grass");
    public static final class_2498 field_11533 = new class_2498("metal");
    public static final class_2498 field_11537 = new class_2498("glass");
    public static final class_2498 field_11543 = new class_2498("wool");
    public static final class_2498 field_11526 = new class_2498("sand");
    public static final class_2498 field_11548 = new class_2498("snow");
    public static final class_2498 field_11532 = new class_2498("ladder");
    public static final class_2498 field_11531 = new class_2498("anvil");
    public static final class_2498 field_11545 = new class_2498("slime");
    public static final class_2498 field_21214 = new class_2498("honey");
    public static final class_2498 field_27197 = new class_2498("amethyst");
    public static final class_2498 field_29033 = new class_2498("deepslate");
    public static final class_2498 field_27204 = new class_2498("copper");

    private final String name;

    private class_2498(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
