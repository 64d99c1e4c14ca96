/*
 * Carries a full generic type, such as List<String>, at run time, together with its raw class. A
 * token is built either from a subclass's type argument or from a given Type, and in both cases
 * the type is kept in canonical form. As a result, two tokens for the same type compare equal and
 * share a hash code, so tokens can serve as map keys.
 */
package com.google.gson.c;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T>
{
  /**
   * Cached at construction, since the final type field never changes after that.
   */
  final int hashCode;
  final Type type;
  final Class<? super T> rawType;
  
  protected TypeToken()
  {
    // Only works when called through a subclass that supplies a type argument, e.g. new
    // TypeToken<List<String>>() {}; otherwise getSuperclassTypeParameter throws.
    this.type = getSuperclassTypeParameter(getClass());
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    // Hash is computed once from the final type, which equals also compares, so the two stay
    // consistent.
    this.hashCode = this.type.hashCode();
  }
  
  TypeToken(Type type)
  {
    // A null type fails at once through checkNotNull. canonicalize puts the type in the same form
    // that the subclass path produces.
    this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.hashCode = this.type.hashCode();
  }
  
  // Reads the type argument that a subclass passes to this class.
  static Type getSuperclassTypeParameter(Class<?> clazz)
  {
    Type genericSuperclass = clazz.getGenericSuperclass();
    // A subclass without a type argument has a plain Class as its superclass, so fail here instead
    // of with a ClassCastException below.
    if (genericSuperclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    // Only the first type argument is read.
    return $Gson$Types.canonicalize(((ParameterizedType)genericSuperclass).getActualTypeArguments()[0]);
  }
  
  /**
   * The token's type parameter is unknown here, hence the wildcard; get(Class) below keeps the
   * class's type.
   */
  public static TypeToken<?> get(Type type)
  {
    return new TypeToken(type);
  }
  
  public static <T> TypeToken<T> get(Class<T> clazz)
  {
    return new TypeToken(clazz);
  }
  
  /**
   * Compares the types structurally, so two tokens built separately for Map<String, Integer> are
   * equal.
   */
  public final boolean equals(Object other)
  {
    return (other instanceof TypeToken) && $Gson$Types.equals(this.type, ((TypeToken) other).type);
  }
  
  public final Class<? super T> getRawType()
  {
    return this.rawType;
  }
  
  public final Type getType()
  {
    return this.type;
  }
  
  public final int hashCode()
  {
    return this.hashCode;
  }
  
  public final String toString()
  {
    return $Gson$Types.typeToString(this.type);
  }
}
