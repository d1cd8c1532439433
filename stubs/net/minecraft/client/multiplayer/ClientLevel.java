// Stand-in for Minecraft's ClientLevel (see README): the client's copy of the world; here it holds only this client's player and the game time.
package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** One client tick of the level: the game time advances by one. */
    public void m_104726_(BooleanSupplier hasTimeLeft) {
        gameTime++;
    }
}
