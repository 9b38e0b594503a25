<!-- stand-in for the fair back office: pavilions of the masterplan -->
<gml:FeatureCollection xmlns:gml="http://www.opengis.net/gml">
  <gml:featureMember><padiglione><codice>6</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>100 150 450 150 450 650 100 650 100 150</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></padiglione></gml:featureMember>
  <gml:featureMember><padiglione><codice>8</codice><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>550 150 900 150 900 650 550 650 550 150</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></padiglione></gml:featureMember>
</gml:FeatureCollection>
