package testmods;

import java.util.function.Supplier;

import team.luxinfine.mcsplitter.api.Environment;
import team.luxinfine.mcsplitter.api.TargetSide;

/**
 * Its guarded method merges a Square and a Circle on the stack, so writing its frames needs their
 * common parent Shape.
 */
public class FramesMod implements Supplier<Object> {
    public static class Shape {
        public String name() {
            return "shape";
        }
    }

    public static class Square extends Shape {
        @Override
        public String name() {
            return "square";
        }
    }

    public static class Circle extends Shape {
        @Override
        public String name() {
            return "circle";
        }
    }

    @Override
    @Environment(TargetSide.CLIENT)
    public Object get() {
        String names = "";
        for (int i = 0; i < 2; i++) {
            Shape shape = i == 0 ? new Square() : new Circle();
            names += shape.name();
        }
        return names;
    }
}
