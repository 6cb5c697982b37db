/*
 * Plain holder for one task row, filled by AccesoTareas from query columns and read back to build
 * insert and update statements. Fields are boxed so an unset id, state, priority or flag stays
 * null. The setters take primitives, so a field once set cannot be reset to null through them.
 */
package info.syviren.taskspremium.database;

public class Tarea {
	private Integer	_id					= null;
	private String	_descripcion		= null;
	private Integer	_estado				= null;
	private Integer	_prioridad			= null;
	/**
	 * The three dates start empty, and AccesoTareas writes an empty date as '', which
	 * TareasHechasCursorAdapter hides.
	 */
	private String	_fechaCreacion		= "";
	private String	_fechaComienzo		= "";
	private String	_fechaFin			= "";
	private Integer	_topeActivada		= null;
	private String	_fechaHoraTope		= null;
	private Integer _alarmaActivada		= null;
	private String	_fechaHoraAlarma	= null;
	
	public Integer getAlarmaActivada() { return _alarmaActivada; }
	public String getDescripcion() { return _descripcion; }
	public Integer getEstado() { return _estado; }
	public String getFechaComienzo() { return _fechaComienzo; }
	public String getFechaCreacion() { return _fechaCreacion; }
	public String getFechaFin() { return _fechaFin; }
	public String getFechaHoraAlarma() { return _fechaHoraAlarma; }
	public String getFechaHoraTope() { return _fechaHoraTope; }
	public Integer getId() { return _id; }
	public Integer getPrioridad() { return _prioridad; }
	public Integer getTopeActivada() { return _topeActivada; }

	public void setAlarmaActivada(int alarmaActivada) { _alarmaActivada = alarmaActivada; }
	public void setDescripcion(String descripcion) { _descripcion = descripcion; }
	public void setEstado(int estado) { _estado = estado; }
	public void setFechaComienzo(String fechaComienzo) { _fechaComienzo = fechaComienzo; }
	public void setFechaCreacion(String fechaCreacion) { _fechaCreacion = fechaCreacion; }
	public void setFechaFin(String fechaFin) { _fechaFin = fechaFin; }
	public void setFechaHoraAlarma(String fechaHoraAlarma) { _fechaHoraAlarma = fechaHoraAlarma; }
	public void setFechaHoraTope(String fechaHoraTope) { _fechaHoraTope = fechaHoraTope; }
	public void setId(int id) { _id = id; }
	public void setPrioridad(int prioridad) { _prioridad = prioridad; }
	public void setTopeActivada(int topeActivada) { _topeActivada = topeActivada; }
}
