/*
 * Coremod plugin that names three transformer classes, which Launcher.boot registers in array
 * order. It also excludes every class whose name starts with team.luxinfine.mcsplitter from
 * transformation, which boot reads from the annotation. The other hooks return null or do nothing,
 * so it adds no mod container, setup class or access transformer.
 */
package team.luxinfine.mcsplitter.minecraft;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/**
 * The coremod entry that the jar manifest's FMLCorePlugin names; FML registers its transformers.
 */
@IFMLLoadingPlugin.TransformerExclusions("team.luxinfine.mcsplitter")
public class FMLPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        return new String[]{
                "team.luxinfine.mcsplitter.minecraft.transformers.CompileRandomTransformer",
                "team.luxinfine.mcsplitter.minecraft.transformers.EnvironmentTransformer",
                "team.luxinfine.mcsplitter.minecraft.transformers.LFModelFromOBJLoader"
        };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {}

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
