package hec.model;

/**
 * Marks the model classes.
 */
public interface ModelConstants
{
}
