// Stand-in for the Paper server API: hands Dialog.create an empty entry builder.
package io.papermc.paper.registry;

@FunctionalInterface
public interface RegistryBuilderFactory<T, B> {
    B empty();
}
