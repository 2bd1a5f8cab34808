package particle.config;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;

public abstract class ParticleEmitterConfig extends ParticleControllerComponent {
    /**
     * This default of 4 holds only until read runs, which overwrites both counts.
     */
    public int maxParticleCount = 4;
    public int minParticleCount;

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Key names must match those written by write, or saved counts will not reload.
        this.minParticleCount = ((Number) json.readValue("minParticleCount", (Class) Integer.TYPE, jsonData)).intValue();
        this.maxParticleCount = ((Number) json.readValue("maxParticleCount", (Class) Integer.TYPE, jsonData)).intValue();
    }

    @Override
    public void write(Json json) {
        json.writeValue("minParticleCount", (Object) Integer.valueOf(this.minParticleCount));
        json.writeValue("maxParticleCount", (Object) Integer.valueOf(this.maxParticleCount));
    }
}
