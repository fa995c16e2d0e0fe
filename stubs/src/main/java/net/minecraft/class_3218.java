// Stand-in for Minecraft 1.21.1's ServerWorld (intermediary class_3218): the server's overworld.
package net.minecraft;

public class class_3218 extends class_1937 {

    public class_3218() {
        super(new Data(), false);
    }

    /** One game tick: time and time of day move on. */
    public void tick() {
        data.time++;
        data.timeOfDay++;
    }
}
