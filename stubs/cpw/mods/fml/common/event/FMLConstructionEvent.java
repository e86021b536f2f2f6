// Stand-in for FML's mod construction event.
package cpw.mods.fml.common.event;

public class FMLConstructionEvent {}
