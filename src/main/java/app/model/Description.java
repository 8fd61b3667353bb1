/*
 * Empty serializable type; ResourceRule.apply accepts one but never reads it.
 */
package app.model;

import java.io.Serializable;

public class Description  implements Serializable
{
       }
