package drarania.config.autolaunch;

/**
 * Interface used to inform AutoLaunch whether it should install itself
 * on this system.
 */
public interface AutoLaunchCondition {
    /**
     * Returns whether we are allowed to be autolaunched.
     */
    public boolean shouldLaunch();
}
