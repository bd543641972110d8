// Stand-in for Minecraft's entity: where it stands and where it faces.
package net.minecraft.world.entity;

public abstract class Entity {

    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * This stub only stores the coordinates, while Minecraft's Entity also moves its bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
