// Stand-in for the repackaged image loader: Universal Image Loader's HashCodeFileNameGenerator.
package com.heynine.imageloader.cache.disc.naming;

public class HashCodeFileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator {
}
