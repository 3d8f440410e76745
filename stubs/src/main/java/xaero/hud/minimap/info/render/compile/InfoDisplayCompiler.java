package xaero.hud.minimap.info.render.compile;

/** Stand-in for Xaero's Minimap info display compiler (tooltips); the stand-in minimap shows none. */
public class InfoDisplayCompiler {
}
