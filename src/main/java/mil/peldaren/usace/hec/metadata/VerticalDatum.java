/*
 * Something that carries vertical datum information for elevations.
 */
package mil.peldaren.usace.hec.metadata;

public interface VerticalDatum {

    VerticalDatumContainer getVerticalDatumContainer();
}
