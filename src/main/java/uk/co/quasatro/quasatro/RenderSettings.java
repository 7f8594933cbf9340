package uk.co.quasatro.quasatro;

/**
 * Render options; every field except backgroundId starts from fixed defaults.
 */
public final class RenderSettings
{
    int backgroundId;
    float cameraSpeed;
    int textureWidth;
    int textureHeight;
    float scale;
    int maxCount;

    public RenderSettings(int backgroundId)
    {
        this.backgroundId = backgroundId;
        cameraSpeed = 25;
        textureWidth = 1024;
        textureHeight = 1024;
        scale = 1;
        maxCount = 100;
    }
}
