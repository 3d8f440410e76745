package net.neoforged.fml;

/** Stand-in for FML's ModContainer: the loader's handle on a loaded mod (the mod calls nothing on it). */
public class ModContainer {
}
