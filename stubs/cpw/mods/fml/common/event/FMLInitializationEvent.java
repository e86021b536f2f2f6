// Stand-in for FML's mod initialization event.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {}
